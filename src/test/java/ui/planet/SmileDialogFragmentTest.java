/*
 * Shows the smiley picker dialog on a bare AppCompatActivity and checks three things. With
 * isDismisable false the dialog cannot be cancelled. Clicking a grid cell hands that cell's code
 * from the smilies_text_keyboard array to the listener. The cancel button removes the dialog.
 */
package ui.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import me.zennovex.galachat.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmileDialogFragmentTest {

    @Test
    public void pickedSmileyHandsItsCodeBackAndCancelCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before show() so the dialog's views are inflated with it.
        activity.setTheme(R.style.GalaxyTheme);
        List<String> picked = new ArrayList<>();
        SmileDialogFragment dialog = new SmileDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDismisable", false);
        dialog.setArguments(args);
        // Each code the dialog reports is appended to picked, so the assertion also proves exactly
        // one code was sent.
        dialog.setListener(picked::add);
        dialog.show(activity.getSupportFragmentManager(), "smiles");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isCancelable());

        GridView grid = dialog.getView().findViewById(R.id.emoticons_grid);
        // Cell 2 must map to codes[2], so the grid adapter's order follows the array. The click
        // goes to the cell's item_click child, not to the cell's root view.
        View item = grid.getAdapter().getView(2, null, grid);
        item.findViewById(R.id.item_click).performClick();
        String[] codes = activity.getResources().getStringArray(R.array.smilies_text_keyboard);
        assertEquals(List.of(codes[2]), picked);

        dialog.getView().findViewById(R.id.menu_cancel).performClick();
        // Idling lets the dismissal transaction commit before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("smiles"));
    }
}
