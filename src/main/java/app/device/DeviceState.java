/*
 * Process-wide holder of device and locale facts: screen density and dp size, a carrier code and
 * name, a max dimension, a user agent, a language and lazily created RxJava schedulers. Values
 * start at defaults and are filled in by setters. getLanguage2 and getOperatorName read from
 * Android only after setContext has supplied a context, and otherwise fall back. Static helpers
 * compute an action-bar height from an Activity theme and derive a scrambled token through encode,
 * then mixTable, then scramble.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import me.zennovex.galachat.R;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class DeviceState
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DeviceState instance = null;

    private static long charMultiplier = 8167260239830188032L;

    /**
     * Both values encode assigns (1037 and 1038) have bit 1024 set and a low byte other than 233
     * (13 and 14), so encode's starting hash is the same large constant either way.
     */
    private static long variantFlags = 1037;
    /**
     * Has 51 entries covering indices 0..50, and mixTable indexes it by key length modulo 51.
     */
    public static final int[] offsetTable = {28, 30, 28, 29, 28, 29, 26, 26, 28, 26, 26, 28, 27, 27, 29, 30, 27, 27, 13, 28, 28,
            17, 26, 28, 26, 24, 33, 29, 28, 28, 28, 28, 27, 29, 27, 28, 29, 29, 29, 30, 29, 29, 28, 30, 28, 29, 28, 28, 29, 30,
            18};

    private static long mixOffset = 94736404;

    private static String keyChars = "5itndg36hj";

    /**
     * Has 62 characters, and scramble maps each output character to alphabet[|offset| mod 62].
     */
    private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * These are the only codes getLanguage2 caches from the locale; any other code becomes en.
     */
    public static final String[] supportedLanguageCodes = {"en", "ru", "es", "pt"};

    /**
     * getLanguage2 rewrites these codes to ru before the support check.
     */
    public static final String[] ruFallbackLanguages = {"uk", "kk", "az", "hy", "tg", "tk", "uz", "tt", "ky", "be"};

    public static final String[] esFallbackLanguages = {"ca"};

    private Scheduler secondaryCache;
    private Scheduler fallbackCache;
    private Scheduler primaryCache;
    private Context appContext;

    /**
     * Stays null until setLanguage or the first getLanguage2 call; once set, getLanguage2 returns
     * it without rereading the locale.
     */
    private String cachedLanguage;

    private String operatorName;

    private final HashSet supportedLanguageSet;
    public HashSet cyrillicLanguages;
    public HashSet catalanLanguages;

    private String carrierName = "unknown";
    private int maxDimension = 200;

    private String userAgent = "unknown";

    private float density;

    private int heightDp;
    private int widthDp;
    private int carrierCode = 0;

    // Derives a scrambled token from the input and the fixed key characters; returns null on failure.
    public static String encode(int variantIndex, String input)
    {
        // The static key, alphabet and constants are reassigned on every call, so earlier changes
        // to these fields do not affect the result.
        keyChars = "5itndg36hj";
        alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        charMultiplier = 8167260239830188032L;
        variantFlags = 1037L;
        mixOffset = 94736404L;
        if (variantIndex != 0)
        {
            variantFlags = 1038L;
        }
        try
        {
            long flags = variantFlags;
            long hash = 508;
            if ((flags & 1024) > 0)
            {
                if (flags % 256 != 233) hash = 8167260239830188540L;
            } else
            {
                hash = 0x1fc ^ flags;
            }
            // Each input character adds its code times charMultiplier, and long overflow wraps
            // silently.
            for (int index = 0; index < input.length(); index++)
            {
                hash += input.charAt(index) * charMultiplier;
            }
            int keyLength = keyChars.length();
            long weight = 1;
            // Key characters are weighted right to left by powers of 63. For example, the last
            // character, at alphabet index 5, would add 6*1 plus mixOffset.
            for (int index = keyLength - 1; index >= 0; index--)
            {
                hash += ((alphabet.indexOf(keyChars.charAt(index)) + 1) * weight) + mixOffset;
                weight *= 63;
            }
            int length = keyChars.length();
            int[] offsetArray = new int[length];
            char[] charArray = keyChars.toCharArray();
            // Each entry depends on hash and the previous entry, truncated to int.
            offsetArray[0] = (int) ((hash + hash + mixOffset) * hash);
            for (int index = 1; index < length; index++)
            {
                offsetArray[index] = (int) ((index + hash + offsetArray[index - 1]) * hash);
            }
            new Random().nextInt(990000);
            // mixTable mutates offsetArray in place, and its returned count becomes scramble's
            // starting carry.
            int mixTable = mixTable(charArray, offsetArray);
            scramble(keyLength, charArray, hash, offsetArray, mixTable);
            return String.valueOf(charArray);
        } catch (Exception unused)
        {
            return null;
        }
    }

    /**
     * Makes 4n steps over an array of length n, each pairing a position with a partner index
     * derived from its offset. When their characters differ by more than n + offsetTable[n mod 51]
     * (36 for n=10, since offsetTable[10] is 26), it bumps the midpoint offset by 1 and each of
     * the two offsets by the other's character. It returns 1 plus the number of such updates.
     */
    public static int mixTable(char[] charArray, int[] offsetArray)
    {
        int count = 1;
        for (int step = 0; step < offsetArray.length * 4; step++)
        {
            int position = step % offsetArray.length;
            int value = offsetArray[position];
            int partner = Math.abs((step * value) + value) % offsetArray.length;
            if ((Math.abs(charArray[position] - charArray[partner]) <= offsetArray.length + offsetTable[Math.abs(offsetArray.length % 51)] ? 1 : 0) == 0)
            {
                offsetArray[(partner + position) / 2] = offsetArray[(partner + position) / 2] + 1;
                offsetArray[position] = offsetArray[position] + charArray[partner];
                offsetArray[partner] = offsetArray[partner] + charArray[position];
                count++;
            }
        }
        return count;
    }

    /**
     * For each index, the offset becomes keyLength + hash + offset + (char | carry); carry then
     * accumulates it, and mixOffset is added. alphabet.charAt(indexOf(c)) is c itself, and a
     * character outside alphabet gives index -1 and throws.
     */
    public static void scramble(int keyLength, char[] key, long hash, int[] offsetArray, int carry)
    {
        String str = new String(key);
        for (int index = 0; index < str.length(); index++)
        {
            offsetArray[index] = (int) (keyLength + hash + (offsetArray[index] + (alphabet.charAt(alphabet.indexOf(str.charAt(index) + "")) | carry)));
            carry += offsetArray[index];
            offsetArray[index] = (int) (offsetArray[index] + mixOffset);
            String str2 = alphabet;
            key[index] = str2.charAt(Math.abs(offsetArray[index] % str2.length()));
        }
    }

    public static int actionBarHeight(Activity activity)
    {
        // Fallback used when the theme does not resolve actionBarSize.
        int height = 56;
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
        {
            // complexToFloat keeps the raw number and does no unit conversion to pixels.
            height = (int) TypedValue.complexToFloat(typedValue.data);
        }
        // Activities with either of these simple names always get 0, whatever the theme says.
        if (activity.getClass().getSimpleName().equals("AcAstral") || activity.getClass().getSimpleName().equals("AcGalaxyBrowserStart"))
        {
            height = 0;
        }
        return height;
    }

    public static DeviceState getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceState();
        }
        return instance;
    }

    private DeviceState()
    {
        HashSet hashSet = new HashSet();
        this.cyrillicLanguages = hashSet;
        hashSet.addAll(Arrays.asList(ruFallbackLanguages));
        HashSet hashSet2 = new HashSet();
        this.catalanLanguages = hashSet2;
        hashSet2.addAll(Arrays.asList(esFallbackLanguages));
        HashSet hashSet3 = new HashSet();
        this.supportedLanguageSet = hashSet3;
        hashSet3.addAll(Arrays.asList(supportedLanguageCodes));
    }

    public final int getCarrierCode()
    {
        return this.carrierCode;
    }

    /**
     * Reads the operator name from TelephonyManager once and caches it. The result is null while
     * no context is set, and a later call then retries.
     */
    public final String getOperatorName()
    {
        if (this.appContext != null && this.operatorName == null)
        {
            this.operatorName = ((TelephonyManager) this.appContext.getSystemService("phone")).getNetworkOperatorName();
        }
        return this.operatorName;
    }

    public final int getHeightDp()
    {
        return this.heightDp;
    }

    public final int getWidthDp()
    {
        return this.widthDp;
    }

    /**
     * The main-thread scheduler is created lazily on first use.
     */
    public final Scheduler getFallbackCache()
    {
        if (this.fallbackCache == null)
        {
            this.fallbackCache = AndroidSchedulers.mainThread();
        }
        return this.fallbackCache;
    }

    public final float getDensity()
    {
        return this.density;
    }

    public final int getMaxDimension()
    {
        return this.maxDimension;
    }

    /**
     * For example, locale uk becomes ru and is kept, ca becomes es, and de becomes en. The result
     * is cached, so later locale changes go unseen until setLanguage resets it.
     */
    public final String getLanguage2()
    {
        String str;
        if (this.cachedLanguage != null)
        {
            return this.cachedLanguage;
        }
        if (this.appContext != null)
        {
            // getLocales exists only from API 24; older versions read the single locale field.
            if (Build.VERSION.SDK_INT < 24)
            {
                str = this.appContext.getResources().getConfiguration().locale.getLanguage();
            } else
            {
                str = this.appContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            if (this.cyrillicLanguages.contains(str))
            {
                str = "ru";
            } else if (this.catalanLanguages.contains(str))
            {
                str = "es";
            }
            if (!this.supportedLanguageSet.contains(str))
            {
                this.cachedLanguage = "en";
            } else
            {
                this.cachedLanguage = str;
            }
        } else
        {
            this.cachedLanguage = "en";
        }
        return this.cachedLanguage;
    }

    public final String getCarrierName()
    {
        return this.carrierName;
    }

    public final Scheduler getPrimaryCache()
    {
        if (this.primaryCache == null)
        {
            // primaryCache and secondaryCache both resolve to Schedulers.io().
            this.primaryCache = Schedulers.io();
        }
        return this.primaryCache;
    }

    public final Scheduler getSecondaryCache()
    {
        if (this.secondaryCache == null)
        {
            this.secondaryCache = Schedulers.io();
        }
        return this.secondaryCache;
    }

    public final String getUserAgent()
    {
        return this.userAgent;
    }

    public final void setScreenMetrics(float density, int widthDp, int heightDp)
    {
        this.density = density;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public final void setContext(Context context)
    {
        this.appContext = context;
    }

    public final void setMaxDimension(int maxDimension)
    {
        this.maxDimension = maxDimension;
    }

    /**
     * Overrides the cached language; passing null makes the next getLanguage2 call recompute it.
     */
    public final void setLanguage(String str)
    {
        this.cachedLanguage = str;
    }

    public final void setCarrier(int carrierCode, String carrierName)
    {
        this.carrierName = carrierName;
        this.carrierCode = carrierCode;
    }

    public final void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }
}
