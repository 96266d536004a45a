/*
 * Rating prompt dialog. onAttach reads its arguments (uid, upwd, oldversion, ondismiss) and keeps
 * the host activity. onCreateView builds a transparent, non-cancelable view with ok, callback and
 * never buttons. The never button dismisses the dialog and then calls rememberRatingShown, which
 * writes to the "apprater8.0" preferences. When the dialog is dismissed, any ondismiss action name
 * is handed to the host if it is an AcGalaxyPlanet.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public class GooglePlayRateDialog extends androidx.fragment.app.DialogFragment {
    int uid;
    String password;
    boolean oldVersion;
    private String onDismissAction;
    private Activity hostActivity;

    /**
     * Sets dontshowagain to true and stores the app's versionCode, falling back to 0 if the
     * package lookup fails. It reads hostActivity, so it works only after onAttach. commit writes
     * synchronously.
     */
    static void rememberRatingShown(GooglePlayRateDialog dialog) {
        int version;
        SharedPreferences pref = dialog.hostActivity.getSharedPreferences("apprater8.0", 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("dontshowagain", true);
        try {
            version = dialog.hostActivity.getPackageManager().getPackageInfo(dialog.hostActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        ed.putInt("version", version);
        ed.commit();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: uid 0, password null, oldVersion
        // false, no dismiss action.
        if (args != null) {
            this.uid = args.getInt("uid");
            this.password = args.getString("upwd");
            this.oldVersion = args.getBoolean("oldversion");
            this.onDismissAction = args.getString("ondismiss");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and taps outside the dialog do not close it, so only code paths such as the
        // button listeners can dismiss it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fr_google_play_rate, null);
        ((Button) view.findViewById(R.id.google_rate_ok)).setOnClickListener(new DialogClickListener2(2, this));
        ((Button) view.findViewById(R.id.google_rate_callback)).setOnClickListener(new DialogButtonClickListener(0, this));
        ((AppCompatImageButton) view.findViewById(R.id.google_rate_never)).setOnClickListener(new RateNeverClickListener(this));
        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null action, for example when no arguments were supplied, means nothing is forwarded.
        if (this.onDismissAction != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) activity).runDismissAction(this.onDismissAction);
            }
        }
    }
}
