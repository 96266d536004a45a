/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, with most keys and
 * defaults looked up as string resources. The constructor binds the preferences and application
 * resources, reads the cached login from a separate private preference file, fixes the client
 * version and build number, and fills the supported-locale set that getLocale consults. Setters
 * write through an editor and commit synchronously. The CSS and JS version getters reset their
 * stored version and checksum to defaults when the matching file is missing from the app's private
 * files, and the browser-cache methods share a request flag and a timestamp.
 */
package app.chat3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashSet;

import me.zennovex.galachat.R;

public final class AppPrefs {
    /**
     * Set in the constructor to the same value as version; getPartner falls back to it when no
     * numeric partner is stored.
     */
    private String defaultVersion;
	private String version;
	/**
	 * Replaced by the constructor on both the success and the failure path.
	 */
	private String clientVersion = "0";
	public String statusCode = "0";
	/**
	 * Default shared preferences of the context; every read and write except the login cache goes
	 * through it.
	 */
	private final SharedPreferences prefs;
	/**
	 * Resources of the application context rather than the passed one; getLocale also reads its
	 * configuration from here.
	 */
	private final Resources resources;
	private String versionName = "0";
	public Context context;
	public String lastState = "null";
	/** The user the chat client last logged in, from the main cache. */
	public String userId;
	/**
	 * Read from the same private cache file as userId, empty when nothing is cached.
	 */
	public String userPassword;
	public static final String[] ignoredValues = { "", "kk", "", "", "", "", "", "tt",
					"", "" };
	public static final String[] excludedValues = { "", };

	/**
	 * Filled from ignoredValues; getLocale replaces any system language found here or in
	 * excludedLocales before its supported check.
	 */
	public HashSet blockedLocales = new HashSet(Arrays.asList(ignoredValues));
	public HashSet excludedLocales = new HashSet(Arrays.asList(excludedValues));
	/**
	 * Assigned once in the constructor; a language not in this set makes getLocale return the
	 * default_locale resource.
	 */
	private final HashSet supportedLocales;

	/**
	 * Spaces become underscores and a trailing space is appended, as in getDeviceModel, so results
	 * can be joined straight into a space-separated string.
	 */
	public static String getOsVersion() {
		return AndroidVersionResolver.resolveVersion(Build.VERSION.SDK_INT, Build.VERSION.RELEASE)
							 .replace(" ", "_")+" ";
	}

	/**
	 * Example: a model named "Model X 2" becomes "Model_X_2 " with the trailing space.
	 */
	public static String getDeviceModel() {
		String str = android.os.Build.MODEL;
		str = str.replace(" ", "_");
		return str + " ";
	}

	/**
	 * Falls back to the fw list default, the same default getFwListVersion and getMyAddonsVersion
	 * use.
	 */
	public String getAddonsVersion() {
		final String key = resources.getString(R.string.key_addonsver);
		final String def = resources.getString(R.string.default_fwlistver);
		return prefs.getString(key, def);
	}

	public String getVersionName() {
		return versionName;
	}

	public String getBuildNumber() {
		return version;
	}

	public String getCssChecksum() {
		final String key = resources.getString(R.string.key_css_checksum);
		return prefs.getString(key, null);
	}

	/**
	 * Checks web.css in the app's private files directory first; if it is gone, resetCssVersion
	 * stores the default version and checksum, so the value returned is then the default rather
	 * than a version for a file that no longer exists.
	 */
	public String getCssVersion() {
		if (!context.getFileStreamPath("web.css").exists()) {
			resetCssVersion();
		}
		final String key = resources.getString(R.string.key_css_version);
		final String def = resources.getString(R.string.default_css_version);
		return prefs.getString(key, def);
	}

	/**
	 * Reads the index stored under emoCustomTextsIds, splits it and looks up each piece as its own
	 * key, matching the per-id keys saveCustomText writes. Returns an empty array when the index
	 * is missing or empty.
	 */
	public SparseArray getCustomTexts() {
		String ids = prefs.getString("emoCustomTextsIds", "");
		if (ids.length()==0) {
			return new SparseArray(0);
		}

		String[] ids2 = ids.split("");
		SparseArray texts = new SparseArray(ids2.length);
		for (String sId : ids2) {
			int id = 0;
			// The id is parsed from what follows the first three characters; if that is not a
			// number the stack trace is printed and the text is filed under id 0, so several such
			// entries overwrite one another.
			if(sId.startsWith("")) {
				try {
					id = Integer.parseInt(sId.substring(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			texts.put(id, prefs.getString(sId,""));
		}
		return texts;
	}

	public String getFwListVersion() {
		final String key = resources.getString(R.string.key_fwlistver);
		final String def = resources.getString(R.string.default_fwlistver);
		return prefs.getString(key, def);
	}

	public String getClientText453() {
		return resources.getString(R.string.CLIENT_TEXT_453);
	}

	public String getGrVersion() {
		return resources.getString(R.string.gr_version);
	}

	public String getJsChecksum() {
		final String key = resources.getString(R.string.key_js_checksum);
		return prefs.getString(key, null);
	}

	public String getJsVersion() {
		if (!context.getFileStreamPath("web.js").exists()) {
			resetJsVersion();
		}
		final String key = resources.getString(R.string.key_js_version);
		final String def = resources.getString(R.string.default_js_version);
		return prefs.getString(key, def);
	}

	public String getClientVersion() {
		return clientVersion;
	}

	/**
	 * Returns the language to use, or the default locale if it isn't supported
	 */
	public String getLocale() {
		String loc;
		// Before Android N the single configuration locale is used; from N on, the first entry of
		// the locale list, which is the user's top preference.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			loc = resources.getConfiguration().locale.getLanguage();
		} else {
			loc = resources.getConfiguration().getLocales().get(0)
						.getLanguage();
		}
		// Matches in either set are replaced here; the result is still checked against
		// supportedLocales below.
		if (blockedLocales.contains(loc)) {
			loc = "";
		} else if (excludedLocales.contains(loc)) {
			loc = "";
		}

		if (!loc.equals("")&&!loc.equals("")&&!loc.equals("")&&!loc.equals("")) {
			loc = "";
		}

		// Any language that is not in supportedLocales at this point falls back to the
		// default_locale string resource.
		if (!supportedLocales.contains(loc)) {
			loc = resources.getString(R.string.default_locale);
		}

		return loc;
	}

	public String getMyAddonsVersion() {
		final String key = resources.getString(R.string.key_myaddonsver);
		final String def = resources.getString(R.string.default_fwlistver);
		return prefs.getString(key, def);
	}

	/**
	 * A stored partner must parse as an int; otherwise, or when none is stored, defaultVersion is
	 * returned. Example: stored "42" gives "42", stored "abc" gives "15".
	 */
	public String getPartner() {
		final String key = resources.getString(R.string.key_partner);
		String defaultPartner = defaultVersion;
		String sPartner = prefs.getString(key, defaultPartner);
		try {
			Integer.parseInt(sPartner);
		} catch (NumberFormatException e) {
			sPartner = defaultVersion;
		}
		return sPartner;
	}

	public String getPersBig() {
		return resources.getString(R.string.pers_big);
	}

	public String getPhoneNumber() {
		final String key = resources.getString(R.string.key_phone_number);
		final String def = resources.getString(R.string.default_phone_number);
		return prefs.getString(key, def);
	}

	/**
	 * Null when nothing is stored or the stored value is not an int: "12" is returned, "12x"
	 * becomes null.
	 */
	public String getReferrer() {
		String key = resources.getString(R.string.key_referrer);
		String referrer = prefs.getString(key, null);
		if (referrer != null) try {
			Integer.parseInt(referrer);
		} catch (NumberFormatException e) {
			referrer = null;
		}
		return referrer;
	}

	/**
	 * Uses a literal key rather than a resource key; empty when unset.
	 */
	public String getReferrerString() {
		String key = "referrer_string";
		return prefs.getString(key, "");
	}

	public String getClientText309() {
		return resources.getString(R.string.CLIENT_TEXT_309);
	}

	/**
	 * @return The stored SMS text, or the default one
	 * */
	public String getTextSms() {
		final String key = resources.getString(R.string.key_text_sms);
		final String def = resources.getString(R.string.default_text_sms);
		return prefs.getString(key, def);
	}

	/**
	 * prefs and resources must be assigned before the cache lookups because the cache file name
	 * and its keys are string resources.
	 */
	public AppPrefs(Context ctx) {
		this.context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		resources = ctx.getApplicationContext().getResources();
		SharedPreferences cache = ctx.getSharedPreferences(resources.getString(R.string.sp_main_cache), Context.MODE_PRIVATE);
		userId = cache.getString(resources.getString(R.string.sp_main_cache_user_id), "");
		userPassword = cache.getString(resources.getString(R.string.sp_main_cache_user_pwd), "");

		// clientVersion and version get the same fixed values whether or not the package lookup
		// succeeds; the lookup only supplies versionName, which stays "0" on
		// NameNotFoundException.
		try {
			clientVersion = String.valueOf(433);
			PackageInfo pInfo =
				ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = pInfo.versionName;
			// defaultVersion and version share the value, so getBuildNumber and getPartner's
			// fallback agree.
			defaultVersion = version = String.valueOf(15);
		} catch (PackageManager.NameNotFoundException e) {
			clientVersion = String.valueOf(433);
			defaultVersion = version = String.valueOf(15);
		}
		supportedLocales = new HashSet();
		supportedLocales.add("");
		supportedLocales.add("");
		supportedLocales.add("");
		supportedLocales.add("");
	}

	/**
	 * Returns the default pref of tips start
	 * */
	public String getTipsStart() {
		final String key = resources.getString(R.string.key_tipsstart);
		final String def = resources.getString(R.string.default_tipsstart);
		return prefs.getString(key, def);
	}

	/**
	 * Returns the Tips layout version
	 * */
	public String getTipsVersion() {
		final String key = resources.getString(R.string.key_tipsver);
		final String def = resources.getString(R.string.default_tipsver);
		return prefs.getString(key, def);
	}

	/**
	 * False until markStarShown stores true under the same key.
	 */
	public boolean isStarShown() {
		final String key = resources.getString(R.string.key_star_shown);
		return prefs.getBoolean(key, false);
	}

	/**
	 * Use this method to request the app to clear web browser cache
	 */
	public void requestBrowserCacheClear() {
		// Sets the flag that shouldClearBrowserCache reads and then removes.
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_clear_browser_cache);
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * A textId of 0 is ignored, which keeps it apart from the 0 that getCustomTexts uses for
	 * unparsable ids.
	 */
	public void saveCustomText(int textId, String customText) {
		if (textId==0) {
			return;
		}
		// The text is stored under the decimal form of textId, and that same string is listed in
		// the emoCustomTextsIds index. Example: saving id 7 with text "hi" writes "hi" under key
		// "7" and adds "7" to the index if it is absent.
		String custToEdit = "" + textId;
		SharedPreferences.Editor editor = prefs.edit();
		String ids = prefs.getString("emoCustomTextsIds", "");
		String[] idsList = ids.split("");
		boolean isThere = false;
		// Empty text means removal: the index is rebuilt, newline-separated, without the id, while
		// the text stored under the id key is left in place.
		if (customText.length()==0) {
			ids = "";
			for (int i = 0; i < idsList.length; i++) {
				if (idsList[i].equals(custToEdit)) {
					// Nulling the slot marks it as dropped so the check below skips it when
					// rebuilding.
					idsList[i] = null;
				}
				if (idsList[i]!=null)
					ids = new StringBuilder(ids).append("\n").append(idsList[i]).toString();
			}
		} else {
			for (int i = 0; i < idsList.length; i++) {
				if (idsList[i].equals(custToEdit)) {
					isThere = true;
				}
			}
			// An id already listed is not appended a second time.
			if (!isThere) {
				ids += "\n" + custToEdit;
			}
			editor.putString(custToEdit, customText);
		}
		// trim removes the leading newline that the first append adds.
		editor.putString("emoCustomTextsIds", ids.trim());
		editor.commit();
	}

	/**
	 * Stores the given version string as the addon list version in preferences
	 * */
	public void setAddonsVersion(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_addonsver);
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Stores checksum and version of the css file
	 */
	public void setCssVersion(String ver, String checksum) {
		// Version and checksum go through one editor and one commit, so both are written together;
		// a null checksum removes the stored one instead.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(resources.getString(R.string.key_css_version), ver);
		if (checksum != null) {
			ed.putString(resources.getString(R.string.key_css_checksum), checksum);
		} else {
			ed.remove(resources.getString(R.string.key_css_checksum));
		}
		ed.commit();
	}

	/**
	 * Resets the css file version saved in settings to default
	 */
	public void resetCssVersion() {
		// Restores both values from resources; getCssVersion calls this when web.css is missing.
		setCssVersion(resources.getString(R.string.default_css_version),
			 resources.getString(R.string.default_css_checksum));
	}

	/**
	 * Same reset for the JS pair; getJsVersion calls it when web.js is missing.
	 */
	public void resetJsVersion() {
		setJsVersion(resources.getString(R.string.default_js_version),
			 resources.getString(R.string.default_js_checksum));
	}

	/**
	 * Stores the given version string as the fw list version in preferences
	 * */
	public void setFwListVersion(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_fwlistver);
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Stores checksum and version of the js file
	 */
	public void setJsVersion(String ver, String checksum) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(resources.getString(R.string.key_js_version), ver);
		if (checksum != null) {
			ed.putString(resources.getString(R.string.key_js_checksum), checksum);
		} else {
			ed.remove(resources.getString(R.string.key_js_checksum));
		}
		ed.commit();
	}

	/**
	 * Stores the given version string as the my addon list version in preferences
	 * */
	public void setMyAddonsVersion(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_myaddonsver);
		editor.putString(key, value);
		editor.commit();
	}

	public void markStarShown() {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_star_shown);
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * Sets the default pref of tips delay
	 * */
	public void setTipsDelay(String delay) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_tipsdelay);
		editor.putString(key, delay);
		editor.commit();
	}

	/**
	 * Sets the default pref of tips start
	 * */
	public void setTipsStart(String start) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_tipsstart);
		editor.putString(key, start);
		editor.commit();
	}

	/**
	 * Sets the default pref of tips version
	 * */
	public void setTipsVersion(String version) {
		SharedPreferences.Editor editor = prefs.edit();
		final String key = resources.getString(R.string.key_tipsver);
		editor.putString(key, version);
		editor.commit();
	}

	/**
	 * Determines if we should clear the browser cache or not
	 * (requested explicitly, or more than a week since the last clear)
	 *
	 * @return true if browser cache should be cleared
	 */
	public boolean shouldClearBrowserCache() {
		// Returns true when clearing was requested or more than a week has passed since the stored
		// date. A week is 7 × 86,400,000 = 604,800,000 ms, which fits in an int. A missing date
		// reads as 0, so the first call returns true.
		final String key = resources.getString(R.string.key_clear_browser_cache);
		final boolean setting = prefs.getBoolean(key, false);

		final long now = System.currentTimeMillis();
		final boolean time = (now - prefs.getLong(resources.getString(R.string.key_clear_browser_cache_date),
			 0)) > (7 * (24 * 60 * 60 * 1000));

		boolean result = setting || time;

		// A true result clears the request flag and records now, so an immediate second call
		// returns false; callers must act on the first true.
		if (result) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(resources.getString(R.string.key_clear_browser_cache));
			editor.putLong(resources.getString(R.string.key_clear_browser_cache_date), now);
			editor.commit();
		}

		return result;
	}

	/**
	 * Use this method to determine if tips system
	 * is enabled or disabled
	 *
	 * @return true if tips enabled in settings
	 */
	public boolean isTipsEnabled() {
		// Literal key with default true, so tips are on until the setting is stored as false.
		return prefs.getBoolean("pref_key_tips", true);
	}

	/**
	 * Returns the default pref of tips delay
	 * */
	public String getTipsDelay() {
		final String key = resources.getString(R.string.key_tipsdelay);
		final String def = resources.getString(R.string.default_tipsdelay);
		return prefs.getString(key, def);
	}
}
