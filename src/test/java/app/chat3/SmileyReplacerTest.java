/*
 * Checks that SmileyReplacer.applySmileys puts one ImageSpan over each smiley code in a spannable
 * string, starting at the code's own offset.
 */
package app.chat3;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class SmileyReplacerTest {

    @Test
    public void eachSmileyCodeBecomesOneImage() {
        SpannableString text = SmileyReplacer.applySmileys(
                new SpannableString("hi :) and :fire: bye"), RuntimeEnvironment.getApplication());
        // Asks for every ImageSpan over the whole text, so an extra or missing replacement changes
        // the length checked next.
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // In "hi :) and :fire: bye", ":)" starts at index 3, after "hi" and a space.
        assertEquals(3, text.getSpanStart(spans[0]));
        // ":fire:" starts at index 10, which is the 3 of ":)" plus its two characters and the five
        // characters of " and ".
        assertEquals(10, text.getSpanStart(spans[1]));
    }
}
