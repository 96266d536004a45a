/*
 * Final step of the shortcut pipeline: on success it casts the result to a list of shortcut
 * definitions and adds them as dynamic shortcuts, while the subscription and error callbacks do
 * nothing.
 */
package app.chat3;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

final class ShortcutObserver implements SingleObserver<Object> {
	final Context context;

	ShortcutObserver(Context context) {
        this.context = context;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        ShortcutManagerCompat.addDynamicShortcuts(context, list);
    }
}
