package app.theme;

import me.zennovex.galachat.R;

import app.link.Action;
import app.link.Blank;
import app.link.CallbackParser;
import app.link.UrlFlag;

import t8.l_2;

import z8.h_2;

/**
 * Turns a callback string into a URL action when it is an http or https address, otherwise into a
 * blank action.
 */
public final class HttpSourceFactory implements CallbackParser
{
    public static final int[] elevationAttrs = {R.attr.elevation};

    @Override // app.link.CallbackParser
    public Action parseCallback(String str)
    {
        // A null callback fails here rather than being treated as blank.
        l_2.e("callback", str);
        if (!h_2.C(str, "http://", false) && !h_2.C(str, "https://", false))
        {
            return Blank.INSTANCE;
        }
        return new UrlFlag(str, false, 6);
    }
}
