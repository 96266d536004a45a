/*
 * Writes the page model's JSON into the details cache file that CachedPageLoader reads back. It
 * picks the dialog or page file by owner.isDialog. Any failure, including in toJson, is silently
 * dropped.
 */
package me.zennovex.galaxy.fragments;

import java.io.File;
import java.io.FileOutputStream;

import subscriptions.AsyncCallback;
import me.zennovex.galaxy.http.PageModel;

final class PageDetailsSaver extends AsyncCallback {
    final BrowserFragment owner;

    PageDetailsSaver(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public final void onError(Throwable error) {
        //NO-OP
    }

    @Override
    public final void onSuccess(Object result) {
        PageModel m = (PageModel) result;
        try {
            FileOutputStream stream = new FileOutputStream(new File(this.owner.requireContext().getCacheDir().getAbsoluteFile() +
                    (this.owner.isDialog ? "/lastdialogdetails.cache" : "/lastpagedetails.cache")));
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            stream.write(m.toJson().getBytes());
            stream.close();
        } catch (Exception e) {
        }
    }
}
