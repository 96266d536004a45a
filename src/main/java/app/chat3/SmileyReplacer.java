/*
 * Turns smiley codes inside a SpannableString into inline image spans. applySmileys sizes icons
 * from screen density and copies the text before calling replaceSmileys, which maps each code to a
 * drawable by array position, builds one regex alternation of all non-empty codes, and spans every
 * match with its drawable. The code and icon arrays are parallel and must stay aligned.
 */
package app.chat3;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zennovex.galachat.R;

/**
 * Repository of all the smileys codes and icons, plus some replacement logic
 */
public final class SmileyReplacer {
	/**
	 * Code-to-drawable map refilled on every replaceSmileys call; a code listed more than once
	 * ends up with the icon of its last position.
	 */
	private static final HashMap iconColorByCode = new HashMap();

	/**
	 * Icon size is densityDpi / 160 × 20 pixels, so 480 dpi gives 60. The input is copied and the
	 * spanned copy is returned.
	 */
	public static SpannableString applySmileys(SpannableString str, Context c) {
		// setting smiley size
		DisplayMetrics metricsB = new DisplayMetrics();
		WindowManager wm = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metricsB);

		float smileColor = metricsB.densityDpi;
		SpannableString spanStr = new SpannableString(str);
		smileColor = smileColor / 160 * 20;
		replaceSmileys(spanStr, c, smileColor);

		return spanStr;
	}

	/**
	 * replaceSmileys indexes this by each code's position, so it needs at least as many entries as
	 * smileyCodes.
	 */
	private static final int[] smileyIcons = new int[118];

	static {
		// Placeholder art: four coloured circles in turn, as in R.array.smilies.
		int[] art = {R.drawable.smiley_a, R.drawable.smiley_b, R.drawable.smiley_c, R.drawable.smiley_d};
		// Cycles through the four drawables by index, so index 5 gets smiley_b.
		for (int i = 0; i < smileyIcons.length; i++) {
			smileyIcons[i] = art[i % art.length];
		}
	}
	private static final String[] smileyCodes =
		 new String[]{ ":pheart:", ":pray:", ":poop:", ":power:", ":plus:", "", "", ":tired:",
			":think:", ":ouch:", ":tada:", "", "0:)", "0:-)", "{:)", "<:)", "", ":)", ":-)",
			":]", ";)", ";-)", "", "", "", "", "", "", "", ":(", "", "", ":|", ":-/",
			":\\", "", "", ":[", "", "", "", "", "()", "(-)", "\\_/", "", "^_^", ":-.", ":-*",
			":-!", "8-)", "%)", "", "(*)", "(|)", "", "@}", "", "", "8(", "8-(", "(:@",
			"(.)(.)", "@=", "..|..", "", "", "", "", "", ":-3", ":=|", ":troll:", "", "", "",
			"", "", "", "", "", ":blush:", ":rage:", "", ":haha:", "", "", "", ":worried:", ":mmm:",
			":love:", ":kiss:", ":susp:", ":grumpy:", ":sungl:", "", ":rocket:", ":ruby:", ":fire:", ":seeno:",
			":jail:", ":boom:", ":roll:", ":wall:", "", ":broken:", "", ":fball:", "", ":clown:",
			":100:", "", "", ":disap:", ":corn:", "", "", ":xmas:" };

	public static void replaceSmileys(SpannableString smiley, Context c, float smileColor) {

		for (int i = 0; i < smileyCodes.length; i++) {
			iconColorByCode.put(smileyCodes[i], smileyIcons[i]);
		}
		StringBuilder patternBuilder = new StringBuilder("(");
		for (String smileyCode : smileyCodes) {
			// An empty code would match everywhere.
			if (smileyCode.isEmpty()) {
				continue;
			}
			// Codes are quoted so characters such as parentheses, bars and backslashes match
			// literally. Alternatives are tried in list order, so at one position the earlier code
			// wins: in "0:)" the match starts at 0 and covers all of "0:)".
			patternBuilder.append(Pattern.quote(smileyCode));
			patternBuilder.append("|");
		}
		// Drops the trailing bar left by the loop.
		patternBuilder.deleteCharAt(patternBuilder.length() - 1);
		patternBuilder.append(")");
		// Create a pattern that matches the smileys
		Pattern pat = Pattern.compile(patternBuilder.toString());
		Matcher m = pat.matcher(smiley);
		// get padding for smile
		int padding = (int) c.getResources().getDimension(R.dimen.smile_padding);
		while (m.find()) {
			// get the smiley icon
			BitmapDrawable smileBitmap = (BitmapDrawable)
					c.getResources().getDrawable((Integer) iconColorByCode.get(m.group(1)));
			// set the smiley size
			int smileSize = (int) (smileColor * 1F) - padding;
			smileBitmap.setBounds(padding, padding, smileSize, smileSize);
			ImageSpan span = new ImageSpan(smileBitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
			// Exclusive on both ends, so text inserted at either edge does not join the span.
			smiley.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
