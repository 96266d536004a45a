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

import androidx.fragment.app.v;

import me.zennovex.galachat.R;

public class LoaderDialogFragment extends v implements Handler.Callback {
    private View loaderView;
    private Context appContext;
    private Handler handler;
    private boolean delayElapsed = false;
    private boolean dismissPending = false;

    @Override
    public final void N(Context context) {
        super.N(context);
        this.appContext = context;
    }

    @Override
    public final void O0() {
        if (this.delayElapsed) {
            super.O0();
            this.delayElapsed = false;
            return;
        }
        this.dismissPending = true;
    }

    @Override
    public final void P(Bundle bundle) {
        super.P(bundle);
        this.handler = new Handler(this);
        Z0(R.style.GalaxyLoaderDialog);
    }

    @Override
    public final View R(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.loaderView = layoutInflater.inflate(R.layout.fr_fly_loader, null);
        ((ImageView) this.loaderView.findViewById(R.id.planet_loader)).startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.browser_loader));
        return this.loaderView;
    }

    @Override
    public final Dialog T0(Bundle bundle) {
        Dialog onCreateDialog = super.T0(bundle);
        onCreateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return onCreateDialog;
    }

    @Override
    public final void Y() {
        super.Y();
        this.handler.sendEmptyMessageDelayed(20150522, 0L);
    }


    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what != 20150522) {
            return false;
        }
        this.delayElapsed = true;
        if (this.dismissPending) {
            this.dismissPending = false;
            try {
                O0();
            } catch (IllegalStateException ignored) { }
        }
        return true;
    }
}
