/*
 * Shows the settings screen with an up-enabled toolbar and handles the storage permission behind
 * its ringtone options. onToggle requests READ_EXTERNAL_STORAGE and uses the toggled view id as
 * the request code. A granted 6667 or 6668 result goes to the SettingsFragment in R.id.fragment,
 * and a denial shows a rationale dialog for the same code.
 */
package me.zennovex.galaxy.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.fragments.ConfirmDialogFragment;
import me.zennovex.galaxy.fragments.SettingsFragment;
import ui.planet.ToggleListener;

public class AcSettings extends AppCompatActivity implements ToggleListener {
    /**
     * Holds the permission last given to showPermissionRationale; it is null until that has run,
     * and it is handed to the fragment with a granted result.
     */
    private String pendingPermission;

    public final void showPermissionRationale(int type, String permission) {
        pendingPermission = permission;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The dialog's id comes back through onToggle as the request code.
        DialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.CLIENT_TEXT_507), getString(R.string.CLIENT_TEXT_506),
                false, getString(R.string.CLIENT_TEXT_501), type);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);

        try {
            // show commits the transaction, which throws IllegalStateException after the activity
            // state is saved; the dialog is then skipped and the trace printed.
            dialog.show(transaction, "permission_request");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so that the inflated views use it.
        setTheme(R.style.GalaxySettingsTheme);

        super.onCreate(bundle);

        setContentView(R.layout.ac_settings);

        Toolbar settingsToolbar = findViewById(R.id.settings_toolbar);

        getDelegate().setSupportActionBar(settingsToolbar);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This activity handles only these two request codes; every other code goes to the base
        // class alone.
        if (requestCode == 6667 || requestCode == 6668) {
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (fragment == null) {
                    return;
                }

                if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).applyRingtoneResult(requestCode, pendingPermission);
                }
            } else {
                // A denial reopens the rationale dialog, with the request code as its type.
                showPermissionRationale(requestCode, pendingPermission);
            }
        }
    }

    @Override
    public final void onToggle(int viewId, boolean initValue) {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, viewId);
    }
}
