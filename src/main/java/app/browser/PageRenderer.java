/*
 * Builds complete HTML documents for a web view from fetched responses or from stored pages, and
 * pushes them as PageEvent values to the RxJava emitters held in listeners. The constructor first
 * makes sure web.js and web.css exist in the app's private files, copying them from assets when
 * they are missing or their MD5 differs from the host's checksum. onResponse and reload run the
 * same pipeline: escapeAttributeQuotes on the raw markup, wrapInBody, PageContent to split body
 * and scripts, then escapeQuotes so the body fits inside a single-quoted JavaScript string in a
 * format template. The template also carries client info JSON from buildClientInfo; layoutMode,
 * the x-reg-page header, the dialog flag and actionBarHeight decide which template is used and
 * whether it gets top padding.
 */
package app.browser;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import androidx.collection.ArrayMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.DeviceState;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import model.HistoryStore;

import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.zennovex.galaxy.http.PageModel;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Scheduler;

import io.reactivex.schedulers.Schedulers;

import app.chat3.AppPrefs;

import app.measurement.AppUtils;

/**
 * Serves as a ResponseCallback, so the HTTP layer delivers results through onResponse and
 * onFailure; reload renders a stored PageModel without any request, and both paths end in
 * notifyPage.
 */
public final class PageRenderer implements ResponseCallback {
    /**
     * Paired by index with the target array and applied in this order. Backslashes are doubled
     * before single quotes are escaped, so the backslash added in front of a quote is not doubled
     * again.
     */
    private static final String[] SCRIPT_ESCAPE_SOURCE = {"\n", "\r", "<meta", "\u2028", "\u2029", "\\", "'"};
    private static final String[] SCRIPT_ESCAPE_TARGET = {"", "", "<meta2", "\\u2028", "\\u2029", "\\\\", "\\'"};
    /**
     * Same table minus the backslash and quote entries, because escapeQuotes handles those two
     * characters in its own context-aware scan.
     */
    private static final String[] QUOTE_ESCAPE_SOURCE = {"\n", "\r", "<meta", "\u2028", "\u2029"};
    private static final String[] QUOTE_ESCAPE_TARGET = {"", "", "<meta2", "\\u2028", "\\u2029"};

    /**
     * Used as a String-to-String map by resolveAnchor (the value is cast to String). A renderer
     * built with a previous instance shares that instance's map object rather than a copy.
     */
    public HashMap anchors;  // Map<String, String>
    /**
     * Selects the template in onResponse: 0 and any unlisted value give the padded layout, 1 the
     * plain layout, 2 the "reg" classes.
     */
    public int layoutMode;
    /**
     * Sent in the client info JSON and, plus 10, used as the content padding in pixels; the 56 set
     * in the constructor is overwritten before the constructor returns.
     */
    public int actionBarHeight;
    HistoryStore historyStore;
    private AppPrefs host;
    public String scriptUrl;
    public String styleUrl;
    /**
     * Holds ObservableEmitter instances (cast on iteration); the copy-on-write list lets the
     * notify loops iterate while emitters are added or removed on other threads.
     */
    CopyOnWriteArrayList listeners;
    /**
     * Created once by getClient and then reused for every later caller.
     */
    private Observable client;

    /**
     * Order matters: defaults are set first, then anchors is taken from previous, then the asset
     * files are checked, and only at the end is the real actionBarHeight stored.
     */
    public PageRenderer(PageRenderer previous, AppPrefs host, int actionBarHeight, HistoryStore historyStore) {
        this.anchors = new HashMap();
        this.layoutMode = 0;
        this.actionBarHeight = 56;
        this.listeners = new CopyOnWriteArrayList();

        // Assigns the same map object, so anchors added through either renderer are visible to
        // both.
        if (previous != null) {
            this.anchors = previous.anchors;
        }

        this.host = host;
        Context ctx = host.context;
        // getFileStreamPath resolves a path in the app's private files directory; the path is
        // stored before any copy, so scriptUrl is set even if the copy below fails.
        File jsFile = ctx.getFileStreamPath("web.js");
        this.scriptUrl = jsFile.getAbsolutePath();
        // A missing file and a checksum mismatch take the same action: the asset is copied again,
        // overwriting web.js.
        if (!jsFile.exists()) {
            copyScriptAsset(host);
        } else if (!AppUtils.matchesMd5(jsFile, host.getJsChecksum())) {
            copyScriptAsset(host);
        }

        // Same check as for the script, against the host's CSS checksum.
        File cssFile = ctx.getFileStreamPath("web.css");
        this.styleUrl = cssFile.getAbsolutePath();
        if (!cssFile.exists()) {
            copyStyleAsset(host);
        } else if (!AppUtils.matchesMd5(cssFile, host.getCssChecksum())) {
            copyStyleAsset(host);
        }

        this.actionBarHeight = actionBarHeight;
        this.historyStore = historyStore;
    }

    /**
     * Wraps the markup unless it begins exactly with "<body" at index 0. For example "<p>x</p>"
     * becomes "<body><p>x</p></body>", while " <body>" with a leading space is wrapped again, and
     * an empty string becomes "<body></body>".
     */
    private static String wrapInBody(String html) {
        StringBuffer sb = new StringBuffer(html);
        if (sb.indexOf("<body") != 0) {
            sb.insert(0, "<body>");
            sb.append("</body>");
        }
        return sb.toString();
    }

    /**
     * Copies the browser_new.css asset into the private file web.css in 1024-byte chunks,
     * replacing any earlier content. An IOException is printed and swallowed, and both streams are
     * closed in finally with close errors ignored.
     */
    public static void copyStyleAsset(AppPrefs host) {
        InputStream in = null;
        OutputStream out = null;
        try {
            AssetManager am = host.context.getAssets();
            // Runs before the asset is opened, so the version reset happens even when the copy
            // then fails.
            host.resetCssVersion();
            in = am.open("browser_new.css");
            out = host.context.openFileOutput("web.css", 0);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
            if (out != null) {
                try { out.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Copies the browser_ios.js asset into the private file web.js in the same way as
     * copyStyleAsset, resetting the host's JS version first and swallowing IOException.
     */
    public static void copyScriptAsset(AppPrefs host) {
        InputStream in = null;
        OutputStream out = null;
        try {
            AssetManager am = host.context.getAssets();
            host.resetJsVersion();
            in = am.open("browser_ios.js");
            out = host.context.openFileOutput("web.js", 0);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
            if (out != null) {
                try { out.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Makes text fit inside a single-quoted JavaScript literal. It returns "" for null or empty
     * input and otherwise applies the seven table entries in order, each over the whole buffer.
     * Example: "it's\n" loses the newline and its quote becomes \' to give it\'s.
     */
    public static String escapeForScript(String input) {
        if (input == null || input.length() == 0) return "";

        StringBuffer sb = new StringBuffer(input);
        for (int i = 0; i < 7; i++) {
            int index = -1;
            // Each search starts one past the last handled position, so index is moved after every
            // edit to keep the scan in step with the changed buffer.
            while ((index = sb.indexOf(SCRIPT_ESCAPE_SOURCE[i], index + 1)) != -1) {
                if (SCRIPT_ESCAPE_TARGET[i].length() == 0) {
                    if (SCRIPT_ESCAPE_SOURCE[i].length() == 1) {
                        // After a one-character deletion the next character has moved into this
                        // slot, so index is decremented and the next search restarts at the same
                        // position.
                        sb.deleteCharAt(index);
                        index--;
                    } else {
                        sb.delete(index, SCRIPT_ESCAPE_SOURCE[i].length() + index);
                        index -= SCRIPT_ESCAPE_SOURCE[i].length();
                    }
                } else {
                    // The index is advanced past the inserted text so it is not scanned again. For
                    // "'" replaced by two characters at position p, index becomes p+1 and the next
                    // search starts at p+2, just after the inserted pair.
                    sb.replace(index, SCRIPT_ESCAPE_SOURCE[i].length() + index, SCRIPT_ESCAPE_TARGET[i]);
                    index += SCRIPT_ESCAPE_TARGET[i].length() - SCRIPT_ESCAPE_SOURCE[i].length();
                }
            }
        }
        return sb.toString();
    }

    /**
     * First applies the quote table (newline removal, "<meta" and line-separator replacements),
     * then scans characters while tracking whether it is inside a tag and inside a double-quoted
     * attribute value. Outside tags and attributes, lone backslashes are doubled; single quotes
     * everywhere get a preceding backslash, so the result can be placed in the template's
     * html='...' string.
     */
    public static String escapeQuotes(String input) {
        if (input == null || input.length() == 0) return "";

        // Taken from the first character before any edits, so at index 0 it is that character
        // itself rather than a real predecessor.
        char prevChar = input.charAt(0);
        StringBuffer sb = new StringBuffer(input);

        for (int i = 0; i < 5; i++) {
            int index = -1;
            while ((index = sb.indexOf(QUOTE_ESCAPE_SOURCE[i], index + 1)) != -1) {
                if (QUOTE_ESCAPE_TARGET[i].length() == 0) {
                    if (QUOTE_ESCAPE_SOURCE[i].length() == 1) {
                        sb.deleteCharAt(index);
                        index--;
                    } else {
                        sb.delete(index, QUOTE_ESCAPE_SOURCE[i].length() + index);
                        index -= QUOTE_ESCAPE_SOURCE[i].length();
                    }
                } else {
                    sb.replace(index, QUOTE_ESCAPE_SOURCE[i].length() + index, QUOTE_ESCAPE_TARGET[i]);
                    index += QUOTE_ESCAPE_TARGET[i].length() - QUOTE_ESCAPE_SOURCE[i].length();
                }
            }
        }

        // Both flags hold 0 or 1; insideAttr is flipped with XOR on each unescaped double quote
        // inside a tag.
        int insideTag = 0;
        int insideAttr = 0;

        for (int i = 0; i < sb.length(); i++) {
            char curChar = sb.charAt(i);
            // A '<' opens a tag only when a next character exists and is not a space, so text such
            // as "a < b" or a trailing '<' does not start tag mode; inside an attribute value it
            // is ignored.
            if (curChar == '<' && insideAttr == 0) {
                if (i < sb.length() - 1 && sb.charAt(i + 1) != ' ') {
                    insideTag = 1;
                }
            } else if (curChar == '>' && insideAttr == 0) {
                insideTag = 0;
            } else if (curChar == '\\' && insideTag == 0 && insideAttr == 0) {
                if (i + 1 < sb.length() && sb.charAt(i + 1) == '\'') {
                    // An already escaped quote is skipped as a whole
                    i++;
                    prevChar = '\'';
                    continue;
                } else {
                    // The backslash is replaced by two and i is stepped over the inserted second
                    // one, so the doubled pair is not processed again.
                    sb.deleteCharAt(i);
                    sb.insert(i, "\\\\");
                    i++;
                }
            } else if (curChar == '"') {
                int j = i - 1;
                if (insideTag != 0 && prevChar == '\\') {
                    while (prevChar == '\\' && j >= 0) {
                        j--;
                        prevChar = sb.charAt(j);
                    }
                }
                if (insideTag != 0 && (i - j) % 2 != 0) {
                    insideAttr ^= 1;
                }
            } else if (curChar == '\'') {
                if (prevChar == '\\') {
                    int j = i - 1;
                    while (prevChar == '\\' && j >= 0) {
                        j--;
                        prevChar = sb.charAt(j);
                    }
                    j++;
                    if ((i - j) % 2 != 0) {
                        sb.deleteCharAt(i);
                        sb.insert(i, "\\\\'");
                        i += 2;
                    } else {
                        sb.deleteCharAt(i);
                        sb.insert(i, "\\'");
                        i++;
                    }
                } else {
                    sb.deleteCharAt(i);
                    sb.insert(i, "\\'");
                    i++;
                }
            }
            // Records the character as read before any edit at this position; the backslash and
            // quote branches compare against it.
            prevChar = curChar;
        }
        return sb.toString();
    }

    /**
     * Sends a PageEvent built from a null EmptyModel; the cast picks that constructor overload.
     * Disposed emitters are skipped.
     */
    private void notifyFailure() {
        for (ObservableEmitter l : (Iterable<ObservableEmitter>) listeners) {
            if (!l.isDisposed()) {
                l.onNext(new PageEvent((EmptyModel) null));
            }
        }
    }

    /**
     * Delivers the rendered page to every emitter that is not disposed.
     */
    private void notifyPage(PageModel page) {
        for (ObservableEmitter l : (Iterable<ObservableEmitter>) listeners) {
            if (!l.isDisposed()) {
                l.onNext(new PageEvent(page));
            }
        }
    }

    /**
     * Runs on the raw markup before wrapping, using the same tag and attribute tracking as
     * escapeQuotes. A double quote that does not flip the attribute state while inside an
     * attribute value is turned into &quot;, and a backslash right before it is removed. Example:
     * in title="a\"b" the middle \" becomes &quot;.
     */
    public static String escapeAttributeQuotes(String input) {
        if (input == null || input.length() == 0) return "";

        char prevChar = input.charAt(0);
        StringBuffer sb = new StringBuffer(input);
        int insideTag = 0;
        int insideAttr = 0;
        int i = 0;

        while (i < sb.length()) {
            char curChar = sb.charAt(i);
            if (curChar == '<' && insideAttr == 0) {
                if (i < sb.length() - 1 && sb.charAt(i + 1) != ' ') {
                    insideTag = 1;
                }
            } else if (curChar == '>' && insideAttr == 0) {
                insideTag = 0;
            } else if (curChar == '"') {
                // Kept apart from j because j is moved by the backslash walk, while the removal
                // below needs the position directly before the quote.
                int before = i - 1;
                int j = before;
                if (insideTag != 0 && prevChar == '\\') {
                    while (prevChar == '\\' && j >= 0) {
                        j--;
                        prevChar = sb.charAt(j);
                    }
                }
                if (insideTag != 0 && (i - j) % 2 != 0) {
                    insideAttr ^= 1;
                } else if (insideAttr != 0) {
                    // Deleting the backslash shifts the quote left by one, so i is decremented to
                    // keep pointing at it.
                    if (sb.charAt(before) == '\\') {
                        sb.deleteCharAt(before);
                        i--;
                    }
                    sb.deleteCharAt(i);
                    sb.insert(i, "&quot;");
                    // Together with the i++ below this moves i four places into the six-character
                    // entity; the remaining "t;" characters match no case, so the scan continues
                    // normally.
                    i += 3;
                }
            }
            i++;
            prevChar = curChar;
        }
        return sb.toString();
    }

    @Override
    public final void onFailure(IOException e) {
        notifyFailure();
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read in full as a string here, so it cannot be read again later in this
            // method.
            String raw = escapeAttributeQuotes(response.body().string());
            PageContent pc = new PageContent(this, wrapInBody(raw));

            // If PageContent yields no body, a failure event is sent and no page is built.
            if (pc.body == null) {
                notifyFailure();
                return;
            }

            // Runs after PageContent, so only the extracted body is escaped for the single-quoted
            // html variable, not the scripts passed separately.
            pc.body = escapeQuotes(pc.body);
            String template;
            // The padded templates use %7$s for the top padding and %8$s for the scripts; the
            // others use %7$s for the scripts, so each template needs a matching argument count
            // below.
            switch (this.layoutMode) {
                case 0:
                    template = "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android\">" +
                            "<div id=\"content\" class=\"browser android\" style=\"padding-top:%7$spx\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%8$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>";
                    break;
                case 1:
                    template = "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android\">" +
                            "<div id=\"content\" class=\"browser android\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%7$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>";
                    break;
                case 2:
                    template = "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android reg\">" +
                            "<div id=\"content\" class=\"browser android reg\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%7$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>";
                    break;
                default:
                    template = "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android\">" +
                            "<div id=\"content\" class=\"browser android\" style=\"padding-top:%7$spx\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%8$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>";
                    break;
            }

            // Registration pages always use the registration layout
            String xRegPage = response.header("x-reg-page");
            // Only the header's presence is tested; any value, even an empty one, selects this
            // template, overriding layoutMode.
            if (xRegPage != null) {
                template = "<!DOCTYPE HTML><html><head>" +
                        "<meta charset=\"UTF-8\" >" +
                        "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                        "<meta name=\"format-detection\" content=\"address=no\" />" +
                        "<meta name=\"format-detection\" content=\"email=no\" />" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                        "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                        "</script>" +
                        "</head>" +
                        "<body class=\"browserBg android reg\">" +
                        "<div id=\"content\" class=\"browser android reg\"></div>" +
                        "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                        "<script>" +
                        "var html='%1$s', $parent=$('#content'), " +
                        "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                        "</script>" +
                        "%7$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                        "</body></html>";
            }

            DeviceState.getInstance();

            // Header names are lowercased with Locale.ROOT so lookups are independent of the
            // device locale. A repeated header keeps only its last value because later puts
            // overwrite earlier ones.
            ArrayMap<String, String> headers = new ArrayMap<>();
            Headers rawHeaders = response.headers();
            for (int i = 0; i < rawHeaders.size(); i++) {
                String key = rawHeaders.name(i).toLowerCase(Locale.ROOT);
                String value = rawHeaders.value(i);
                headers.put(key, value);
            }

            String result;
            // Identity check on the interned literal: only the padded template takes the extra height argument
            if (template == "<!DOCTYPE HTML><html><head>" +
                    "<meta charset=\"UTF-8\" >" +
                    "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                    "<meta name=\"format-detection\" content=\"address=no\" />" +
                    "<meta name=\"format-detection\" content=\"email=no\" />" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                    "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                    "</script>" +
                    "</head>" +
                    "<body class=\"browserBg android\">" +
                    "<div id=\"content\" class=\"browser android\" style=\"padding-top:%7$spx\"></div>" +
                    "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                    "<script>" +
                    "var html='%1$s', $parent=$('#content'), " +
                    "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                    "</script>" +
                    "%8$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                    "</body></html>") {
                Locale root = Locale.ROOT;
                // Arguments follow the placeholder numbers: body, escaped client JSON, the two
                // host texts, script and style paths, padding, scripts. The padding is
                // actionBarHeight plus 10, for example 56 gives 66 px.
                Object[] args = new Object[8];
                args[0] = pc.body;
                args[1] = escapeForScript(buildClientInfo(response.request().url().toString(), this.host.userId, this.host.userPassword));
                args[2] = this.host.getClientText309();
                args[3] = this.host.getClientText453();
                // The millisecond timestamp query makes each document reference the script and
                // stylesheet with a different URL, so the web view does not reuse a cached copy.
                args[4] = this.scriptUrl + "?" + System.currentTimeMillis();
                args[5] = this.styleUrl + "?" + System.currentTimeMillis();
                args[6] = this.actionBarHeight + 10;
                args[7] = pc.scripts;
                result = String.format(root, template, args);
            } else {
                Locale root = Locale.ROOT;
                // Same order without the padding, so pc.scripts lands on %7$s.
                Object[] args = new Object[7];
                args[0] = pc.body;
                args[1] = escapeForScript(buildClientInfo(response.request().url().toString(), this.host.userId, this.host.userPassword));
                args[2] = this.host.getClientText309();
                args[3] = this.host.getClientText453();
                args[4] = this.scriptUrl + "?" + System.currentTimeMillis();
                args[5] = this.styleUrl + "?" + System.currentTimeMillis();
                args[6] = pc.scripts;
                result = String.format(root, template, args);
            }

            PageModel page = new PageModel(response.request().url().toString());
            // A Map tag containing the key ".nohistory" or a String tag equal to "nohistory" turns
            // cacheEnabled off; any other tag, or none, leaves PageModel's own value.
            Object tag = response.request().tag();
            if (tag != null) {
                if (tag instanceof Map) {
                    page.cacheEnabled = !((Map) tag).containsKey(".nohistory");
                } else if (tag instanceof String) {
                    page.cacheEnabled = !tag.equals("nohistory");
                }
            }

            // name holds the full rendered document; reload later reads name back as the markup to
            // render.
            page.name = result;
            page.headers = headers;
            // True only when PageContent extracted at least one character of scripts.
            page.scripts = pc.scripts.length() > 0;
            page.label = "original";
            notifyPage(page);

        } else if (response.code() == 413) {
            for (ObservableEmitter l : (Iterable<ObservableEmitter>) listeners) {
                if (!l.isDisposed()) {
                    l.onNext(new PageEvent(new EmptyModel()));
                }
            }
        } else {
            // The failure event is sent before the body is closed; the null check covers responses
            // that carry no body.
            notifyFailure();
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Re-renders a stored page without a request; a null page returns without emitting anything.
     * It ignores layoutMode and the registration header and picks the template from isDialog and
     * actionBarHeight instead.
     */
    public final void reload(PageModel page, int actionBarHeight, boolean isDialog) {
        if (page == null) return;

        String escaped = escapeAttributeQuotes(page.name);
        PageContent pc = new PageContent(this, wrapInBody(escaped));
        pc.body = escapeQuotes(pc.body);
        String result;

        // Dialog pages get the dialog-window body class and no padding, whatever the height.
        if (isDialog) {
            result = String.format(Locale.ROOT,
                    "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android dialog-window\">" +
                            "<div id=\"content\" class=\"browser android\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%7$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>",
                    pc.body,
                    escapeForScript(buildClientInfo(page.url, this.host.userId, this.host.userPassword)),
                    this.host.getClientText309(),
                    this.host.getClientText453(),
                    this.scriptUrl + "?" + System.currentTimeMillis(),
                    this.styleUrl + "?" + System.currentTimeMillis(),
                    pc.scripts);
        } else if (actionBarHeight == 0) {
            // A height of 0 selects the unpadded template and leaves the stored actionBarHeight
            // unchanged.
            result = String.format(Locale.ROOT,
                    "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android\">" +
                            "<div id=\"content\" class=\"browser android\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%7$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>",
                    pc.body,
                    escapeForScript(buildClientInfo(page.url, this.host.userId, this.host.userPassword)),
                    this.host.getClientText309(),
                    this.host.getClientText453(),
                    this.scriptUrl + "?" + System.currentTimeMillis(),
                    this.styleUrl + "?" + System.currentTimeMillis(),
                    pc.scripts);
        } else {
            // The field is updated before the format arguments are built, so buildClientInfo and
            // the padding both see the new height, and later onResponse calls keep using it.
            this.actionBarHeight = actionBarHeight;
            result = String.format(Locale.ROOT,
                    "<!DOCTYPE HTML><html><head>" +
                            "<meta charset=\"UTF-8\" >" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"format-detection\" content=\"address=no\" />" +
                            "<meta name=\"format-detection\" content=\"email=no\" />" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"%6$s\" >" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"smiles20.css\" >" +
                            "<script src=\"jquery.js\" type=\"text/javascript\" >" +
                            "</script>" +
                            "</head>" +
                            "<body class=\"browserBg android\">" +
                            "<div id=\"content\" class=\"browser android\" style=\"padding-top:%7$spx\"></div>" +
                            "<script>var extraInformation = JSON.parse('%2$s');</script>" +
                            "<script>" +
                            "var html='%1$s', $parent=$('#content'), " +
                            "LOCAL = {'CLIENT_SETTINGS':'%3$s','PAGES_SEP':'%4$s'};" +
                            "</script>" +
                            "%8$s<script src=\"%5$s\" type=\"text/javascript\"></script>" +
                            "</body></html>",
                    pc.body,
                    escapeForScript(buildClientInfo(page.url, this.host.userId, this.host.userPassword)),
                    this.host.getClientText309(),
                    this.host.getClientText453(),
                    this.scriptUrl + "?" + System.currentTimeMillis(),
                    this.styleUrl + "?" + System.currentTimeMillis(),
                    this.actionBarHeight + 10,
                    pc.scripts);
        }

        // The stored page's name is overwritten with the new document; its url, headers and cache
        // flag are left as they were.
        page.name = result;
        page.scripts = pc.scripts.length() > 0;
        page.label = "original";
        notifyPage(page);
    }

    /**
     * Builds the JSON that the template parses into extraInformation. USERID is left out when null
     * or "0" and USERPASS when null or empty, and the operator name is added only when non-empty.
     */
    public final String buildClientInfo(String curUrl, String userId, String userPass) {
        JSONObject obj = new JSONObject();
        DeviceState device = DeviceState.getInstance();

        try {
            obj.put("curUrl", curUrl);
            obj.put("KBV", 433);
            obj.put("LNGG", device.getLanguage2());
            if (userId != null && !"0".equals(userId)) {
                obj.put("USERID", userId);
            }
            if (userPass != null && !userPass.isEmpty()) {
                obj.put("USERPASS", userPass);
            }
            obj.put("DEVICE_WIDTH", device.getWidthDp());
            obj.put("DEVICE_HEIGHT", device.getHeightDp());
            obj.put("X-Galaxy-Client-Ver", "9.5.29");
            // Spaces in the model name become underscores before URL encoding, so the encoded
            // value has no "+" characters from spaces.
            obj.put("X-Galaxy-Model", URLEncoder.encode(Build.MODEL.replace(" ", "_"), "UTF-8"));
            obj.put("X-Galaxy-Os-Ver", Build.VERSION.RELEASE.replace(" ", "_"));
            obj.put("X-Galaxy-Scr-Dpi", device.getDensity());
            obj.put("X-Galaxy-Orientation", device.getCarrierName());
            obj.put("X-Galaxy-User-Agent", device.getUserAgent());
            // Sent as a string, unlike the numeric device values, and reflects the height stored
            // at call time.
            obj.put("X-Galaxy-ActionBar-H", String.valueOf(this.actionBarHeight));
            obj.put("X-Galaxy-Keyboard-H", device.getMaxDimension());
            if (device.getOperatorName() != null && !device.getOperatorName().isEmpty()) {
                obj.put("X-Galaxy-Carrier", device.getOperatorName());
            }
            obj.put("X-Galaxy-Iap", "google");
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        }

        // Both exceptions are swallowed, so on failure the keys put before the error are still
        // returned.
        return obj.toString();
    }

    /**
     * Builds the Observable on first use from a ClientFactory bound to this renderer and returns
     * the cached instance on later calls.
     */
    public final Observable getClient() {
        if (this.client == null) {
            ClientFactory factory = new ClientFactory(this);
            Observable source = Observable.create(factory);
            // Subscribers join at once: BrowserFragment renders a saved page or a message right after.
            Scheduler scheduler = Schedulers.trampoline();
            this.client = source.subscribeOn(scheduler);
        }
        return this.client;
    }

    /**
     * Only URLs that start with "#" or "%23" are rewritten; any other URL is returned unchanged.
     * Example: for "#top#" the split gives "" and "top", and the "#top#" segment is replaced with
     * anchors.get("top") when that entry exists.
     */
    public final String resolveAnchor(String url) {
        if (url.startsWith("#") || url.startsWith("%23")) {
            String[] parts = url.split("(#|\\%23)");
            // A lone marker such as "#" gives fewer than two parts and returns an empty string
            // instead of the URL.
            if (parts.length < 2) return "";

            // The pattern needs a marker on both sides of the name, so "#top" with no closing
            // marker is left unchanged even when the anchor exists.
            String pattern = "(#|\\%23)" + parts[1] + "(#|\\%23)";
            String anchor = (String) this.anchors.get(parts[1]);

            if (parts[1] != null && anchor != null) {
                url = url.replaceFirst(pattern, anchor);
            }
        }
        return url;
    }
}
