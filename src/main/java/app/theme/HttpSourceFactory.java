/*
 * Converts a callback string into an Action: only http and https URLs become a UrlFlag, and
 * anything else becomes Blank.
 */
package app.theme;

import me.zennovex.galachat.R;

import app.link.Action;
import app.link.Blank;
import app.link.CallbackParser;
import app.link.UrlFlag;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HttpSourceFactory implements CallbackParser
{
    public static final int[] elevationAttrs = {R.attr.elevation};

    @Override // app.link.CallbackParser
    public Action parseCallback(String str)
    {
        Intrinsics.checkNotNullParameter(str, "callback");
        if (!StringsKt.startsWith(str, "http://", false) && !StringsKt.startsWith(str, "https://", false))
        {
            return Blank.INSTANCE;
        }
        return new UrlFlag(str, true);
    }
}
