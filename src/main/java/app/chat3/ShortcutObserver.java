package app.chat3;

import android.content.Context;

import java.util.List;

final class ShortcutObserver implements q7.l_2 {
	final Context context;

	ShortcutObserver(Context context) {
        this.context = context;
    }

    @Override
    public final void c(s7.b_2 disposable) {
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        z.q_2.a(context, list);
    }
}
