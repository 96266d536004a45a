/*
 * Turns a release string and API level into a short Android version label, preferring the number
 * found in the string over a fixed API-level table.
 */
package app.chat3;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AndroidVersionResolver {

    private static HashMap VERSION_BY_API = new HashMap();

    static {
        VERSION_BY_API.put(21, "5");
        VERSION_BY_API.put(22, "5.1");
        VERSION_BY_API.put(23, "6");
        VERSION_BY_API.put(24, "7");
        VERSION_BY_API.put(25, "7.1");
        VERSION_BY_API.put(26, "8");
        VERSION_BY_API.put(27, "8.1");
        VERSION_BY_API.put(28, "9");
        VERSION_BY_API.put(29, "10");
        VERSION_BY_API.put(30, "11");
    }

    public static String resolveVersion(int apiLevel, String releaseString) {
        // The first dotted number found wins, so "8.1.0" stays "8.1.0". With no digits, API 28
        // gives "9", and an unlisted level such as 31 gives "5".
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+(\\.\\d+)*)*").matcher(releaseString);
        String resolved = matcher.find() ? matcher.group() : (String) VERSION_BY_API.get(apiLevel);
        return resolved != null ? resolved : "5";
    }
}
