/*
 * Writes the page model's name as raw bytes into the content cache file (dialog or page, by
 * owner.isDialog), which CachedPageLoader reads back as the name. Failures are only printed.
 */
package me.zennovex.galaxy.fragments;

import java.io.File;
import java.io.FileOutputStream;

import subscriptions.AsyncCallback;
import me.zennovex.galaxy.http.PageModel;

final class PageModelSaver extends AsyncCallback {
    final BrowserFragment owner;

    PageModelSaver(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public final void onError(Throwable error) {
        //NO-OP
    }

    @Override
    public final void onSuccess(Object result) {
        PageModel m = (PageModel) result;
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(new File(this.owner.requireContext().getCacheDir().getAbsoluteFile() +
                    (this.owner.isDialog ? "/lastdialog.cache" : "/lastpage.cache")));
            // A null name writes an empty file, which CachedPageLoader later reads back as an
            // empty name.
            byte[] bytes = (m.name != null) ?
                    m.name.getBytes() :
                    new byte[0];
            stream.write(bytes);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
