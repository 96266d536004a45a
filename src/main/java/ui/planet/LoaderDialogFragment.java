/*
 * Shows a dialog with a transparent window background and a loader animation, and holds back
 * dismissal until a message posted from onResume has been handled. A dismiss call that comes
 * before that message only sets a pending flag; handleMessage then marks the delay as elapsed and
 * runs the deferred dismiss. The handler is created in onCreate and the context is stored in
 * onAttach, so both must run before onResume and onCreateView use them.
 */
package ui.planet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import me.zennovex.galachat.R;

public class LoaderDialogFragment extends DialogFragment implements Handler.Callback {
    private View loaderView;
    private Context appContext;
    private Handler handler;
    private boolean delayElapsed = false;
    private boolean dismissPending = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
    }

    @Override
    public final void dismiss() {
        // The real dismissal runs only after the message has arrived; the flag is then reset, so a
        // later showing needs a fresh onResume message before it can close.
        if (this.delayElapsed) {
            super.dismiss();
            this.delayElapsed = false;
            return;
        }
        // Too early to close: remember the request so that handleMessage can finish it.
        this.dismissPending = true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.handler = new Handler(this);
        setStyle(STYLE_NORMAL, R.style.GalaxyLoaderDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.loaderView = layoutInflater.inflate(R.layout.fr_fly_loader, null);
        ((ImageView) this.loaderView.findViewById(R.id.planet_loader)).startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.browser_loader));
        return this.loaderView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        // Color 0 is fully transparent, so only the inflated loader layout shows.
        onCreateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return onCreateDialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Even with zero delay the message is queued behind work already pending on the looper, so
        // dismissal waits at least until this resume pass has finished.
        this.handler.sendEmptyMessageDelayed(20150522, 0L);
    }


    @Override
    public final boolean handleMessage(Message msg) {
        // Messages with any other code return false and are left unhandled here.
        if (msg.what != 20150522) {
            return false;
        }
        this.delayElapsed = true;
        if (this.dismissPending) {
            this.dismissPending = false;
            // The deferred dismiss can throw IllegalStateException; it is ignored, so the message
            // still counts as handled.
            try {
                dismiss();
            } catch (IllegalStateException ignored) { }
        }
        return true;
    }
}
