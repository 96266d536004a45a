package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.zennovex.galachat.R;

/** The launcher's routes: registration, the cached user, the recovery code, help. */
@RunWith(RobolectricTestRunner.class)
public class AcGalaxyLoginTest {

    private static Intent next() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return null;
    }

    @Test
    public void firstStartWithNoUsersGoesToRegistration() {
        ActivityController<AcGalaxyLogin> c = Robolectric.buildActivity(AcGalaxyLogin.class).setup();
        Intent next = next();
        assertEquals(AcGalaxyBrowserStart.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void cachedUserJoinsAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.sp_main_cache_user_id), "5")
                .putString(app.getString(R.string.sp_main_cache_user_name), "Nova")
                .putString(app.getString(R.string.sp_main_cache_user_pwd), "secret").commit();
        Robolectric.buildActivity(AcGalaxyLogin.class).setup();
        Intent next = next();
        assertEquals(AcGalaxyPlanet.class.getName(), next.getComponent().getClassName());
        assertEquals("join", next.getStringExtra("action"));
        assertEquals(5, next.getIntExtra("id", 0));
        assertEquals("secret", next.getStringExtra("pwd"));
        assertEquals("Nova", next.getStringExtra("name"));
    }

    @Test
    public void recoveryCodeOfEightJoinsAndShorterShowsTheError() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.show_old_recovery_code), true).commit();
        AcGalaxyLogin login = Robolectric.buildActivity(AcGalaxyLogin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && login.readyButton == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.findViewById(R.id.login_recovery_click).performClick();
        EditText code = login.findViewById(R.id.login_recovery_code);
        code.setText("1234567");
        assertTrue(!login.findViewById(R.id.login_ready).isEnabled());
        AcGalaxyLogin.submitRecovery(login, "1234567 ");
        assertEquals(login.getString(R.string.CLIENT_TEXT_454), String.valueOf(code.getError()));
        code.setText("12345678");
        login.findViewById(R.id.login_ready).performClick();
        Intent next = next();
        assertEquals("recovery", next.getStringExtra("action"));
        assertEquals("12345678", next.getStringExtra("recovery"));
    }

    @Test
    public void helpOpensTheStartScreenInHelpMode() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.show_old_recovery_code), true).commit();
        AcGalaxyLogin login = Robolectric.buildActivity(AcGalaxyLogin.class).setup().get();
        for (int i = 0; i < 50 && login.readyButton == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.findViewById(R.id.login_dont_remember).performClick();
        Intent next = next();
        assertNotNull(next);
        assertEquals("help", next.getStringExtra("action"));
    }
}
