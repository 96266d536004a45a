/*
 * Shows the loader dialog and dismisses it as soon as the show transaction has run, before the
 * main looper runs what the resume posted. The fragment must stay and its loader view keep its
 * animation until the looper is idled. Only then must the fragment be gone.
 */
package ui.planet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zennovex.galachat.R;

@RunWith(RobolectricTestRunner.class)
public class LoaderDialogFragmentTest {

    @Test
    public void dismissBeforeTheFirstResumeWaitsForIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.GalaxyTheme);
        LoaderDialogFragment loader = new LoaderDialogFragment();
        loader.show(activity.getSupportFragmentManager(), "dialogWaiting");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Resumed, but the resume's message has not run yet: the dismiss is only noted.
        loader.dismiss();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialogWaiting"));
        assertNotNull(loader.getView().findViewById(R.id.planet_loader).getAnimation());
        // Running the queued messages lets the resume's message run and complete the dismiss.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogWaiting"));
    }
}
