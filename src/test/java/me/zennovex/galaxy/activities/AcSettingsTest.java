/*
 * Tests the settings screen under Robolectric. The first test changes the sound preference through
 * its change listener and its value, then drains the queue of started services looking for the
 * settings-update action. The second test walks the storage-permission path for a ringtone. A
 * rationale dialog tagged permission_request appears, and its OK leads to a READ_EXTERNAL_STORAGE
 * request under the same request code. A denial then brings the dialog back.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.fragments.SettingsFragment;

/** The settings screen: a changed preference reaches the service; a ringtone waits for the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class AcSettingsTest {

    @Test
    public void soundOffDisablesTheRingtonesAndUpdatesTheService() {
        AcSettings settings = Robolectric.buildActivity(AcSettings.class).setup().get();
        // The fragment is looked up by the container id R.id.fragment, so the activity's layout
        // must host SettingsFragment there.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListPreference sound = fragment.findPreference("pref_key_sound");
        assertTrue(fragment.findPreference("pref_key_sound_chat_ringtone").isEnabled());
        // callChangeListener only runs the listener and setValue only stores the value, so both
        // are called, as a user's choice would do, keeping the stored value and the listener's
        // reaction in step.
        sound.callChangeListener("2");
        sound.setValue("2");
        // Idling runs any work the listener posted before the enabled states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.findPreference("pref_key_sound_chat_ringtone").isEnabled());
        assertFalse(fragment.findPreference("pref_key_sound_event_ringtone").isEnabled());
        // The application starts its own services too: look for the settings update among them.
        boolean updated = false;
        // getNextStartedService removes each intent it returns, so the loop drains the whole
        // queue. The |= keeps updated true once any intent carries the action.
        for (Intent started; (started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            updated |= "me.zennovex.galaxy.update_settings".equals(started.getAction());
        }
        assertTrue(updated);
    }

    @Test
    public void ringtoneAsksForTheStoragePermissionFirst() {
        AcSettings settings = Robolectric.buildActivity(AcSettings.class).setup().get();
        // The same request code 6667 must come back in the permission request and in its result
        // for the flow to continue.
        settings.showPermissionRationale(6667, "content://settings/system/notification_sound");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("permission_request"));
        // Calling onToggle with the request code and false plays the dialog's positive button.
        settings.onToggle(6667, false); // the dialog's OK
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(6667, request.requestCode);
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        // Denied: the rationale comes back.
        settings.getSupportFragmentManager().beginTransaction()
                .remove(settings.getSupportFragmentManager().findFragmentByTag("permission_request")).commitNow();
        // The earlier dialog is removed first, so a non-null lookup afterwards proves the denial
        // showed the rationale again.
        settings.onRequestPermissionsResult(6667, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("permission_request"));
    }
}
