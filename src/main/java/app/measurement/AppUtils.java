/*
 * Gathers stateless helpers for argument checks, MD5 hashing, OkHttp multipart parts, Kotlin class
 * boxing, MediaStore URI tests, theme attribute lookup, and conversion to JSON or Bundle values.
 * The same object also acts as a Glide encoder that writes a GIF's raw bytes to a file, and as a
 * database task that returns the stored users. Its g method renders a QR code into a BitMatrix of
 * at least 200 by 200 pixels. No method reads or writes a field, so the helpers can be called in
 * any order and from any thread.
 */
package app.measurement;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.AppDatabase;
import app.data.DbTask;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.ShareOpenGraphValueContainer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.internal.OpenGraphJSONUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import me.zennovex.galachat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds no instance state, so reset and release have nothing to clear.
 */
public final class AppUtils implements ResourceEncoder, DbTask {

    /**
     * Array position is the index a TypedArray obtained with these attributes uses, so entries
     * must not be reordered independently of readers.
     */
    public static final int[] COORDINATOR_ATTRS = {R.attr.keylines, R.attr.statusBarBackground};

    /**
     * The first entry is a platform attribute and the rest are app attributes; the order fixes
     * each TypedArray index.
     */
    public static final int[] LAYOUT_PARAMS_ATTRS = {
        android.R.attr.layout_gravity,
        R.attr.layout_anchor,
        R.attr.layout_anchorGravity,
        R.attr.layout_behavior,
        R.attr.layout_dodgeInsetEdges,
        R.attr.layout_insetEdge,
        R.attr.layout_keyline
    };

    public void reset() {

    }

    public void release() {

    }

    /**
     * Throwable.addSuppressed throws when a throwable is asked to suppress itself, so the identity
     * check below turns that case into a no-op.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(throwable, exception);
        }
    }

    /** Appends the simple class name and identity hash of {@code owner}, or "null". */
    public static void buildShortClassTag(Object owner, StringBuilder out) {
        if (owner == null) {
            out.append("null");
        } else {
            String simpleName = owner.getClass().getSimpleName();
            // Anonymous and some synthetic classes have an empty simple name, so the binary name
            // is used after its last dot, e.g. "com.x.Outer$1" becomes "Outer$1".
            if (simpleName.length() <= 0) {
                simpleName = owner.getClass().getName();
                int end = simpleName.lastIndexOf('.');
                if (end > 0) {
                    simpleName = simpleName.substring(end + 1);
                }
            }
            out.append(simpleName);
            // Appends an opening brace and the hex identity hash without closing the brace.
            out.append('{');
            out.append(Integer.toHexString(System.identityHashCode(owner)));
        }
    }

    /**
     * The message comes first and is only used when the condition is false.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns true when no expected hash or no file is given, and false when the file is missing
     * or MD5 is unavailable. Otherwise the file's digest is compared with the expected hex string,
     * ignoring case.
     */
    public static boolean matchesMd5(File file, String string) {
        String hex = null;
        if (string == null || TextUtils.isEmpty(string) || file == null) {
            return true;
        }
        try {
            InputStream byteStream = new FileInputStream(file);
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ignored) {}
            // A null digest leaves hex null, which makes the method return false.
            if (digest != null) {
                int chunkSize = 8192;
                byte[] chunk = new byte[chunkSize];
                try {
                    int len;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = byteStream.read(chunk)) > 0) {
                        digest.update(chunk, 0, len);
                    }
                    byte[] hexBytes = digest.digest();

                    // BigInteger drops leading zeros, so a digest starting with byte 0x00 yields
                    // only 30 or fewer hex digits.
                    hex = new BigInteger(1, hexBytes).toString(16);

                    // Left-pads to 32 characters with spaces and then turns them into zeros, so
                    // "abc" becomes 29 zeros followed by "abc".
                    hex = String.format(Locale.ROOT, "%32s", hex).replace(' ', '0');
                } catch (IOException e) {
                    throw new RuntimeException("Unable to process file for MD5", e);
                } finally {
                    try {
                        byteStream.close();
                    } catch (IOException ignored) {}
                }
            }
        } catch (FileNotFoundException ignored) {}
        // A missing file is swallowed above, so it also ends here with a false result.
        if (hex == null) {return false;}
        return hex.equalsIgnoreCase(string);
    }

    public static void requireNonNull(Object object) {
        if (object == null) {
        	throw new NullPointerException("Argument must not be null");
        }
    }

    /**
     * Builds a part whose only header is Content-Disposition. For example, name "file" and
     * filename "a.png" give: form-data; name="file"; filename="a.png".
     */
    public static MultipartBody.Part createFormDataPart(
            String name,
            String filename,
            RequestBody body
    ) {
        Intrinsics.checkNotNullParameter(name, "name");

        String namePrefix = "form-data; name=";
        String filenamePrefix = "; filename=";

        StringBuilder sb = new StringBuilder();
        sb.append(namePrefix);
        MediaType internalType = MultipartBody.FORM;
        // OkHttp writes the value inside double quotes and escapes characters that would break the
        // header.
        MultipartBody.Companion.appendQuotedString$okhttp(sb, name);
        // Without a filename, the disposition carries only the name parameter.
        if (filename != null) {
            sb.append(filenamePrefix);
            MultipartBody.Companion.appendQuotedString$okhttp(sb, filename);
        }
        String value = sb.toString();
        Intrinsics.checkNotNullExpressionValue(value, "StringBuilder().apply(builderAction).toString()");

        Headers.Builder headerBuilder = new Headers.Builder();
        String dispositionName = "Content-Disposition";

        // Headers.checkName is private to OkHttp; the fixed name above always passes it.

        headerBuilder.addLenient$okhttp(dispositionName, value);

        Headers headers = headerBuilder.build();

        String headerName = "Content-Type";
        // MultipartBody.Part.create rejects Content-Type and Content-Length in the part headers,
        // so both are checked here with the same message it would use.
        String headerValue = headers.get(headerName);

        // The part must not already carry its own Content-Type header
        boolean hasHeader = headerValue != null;

        if (hasHeader) {
            throw new IllegalArgumentException(
                    ("Unexpected header: " + headerName).toString()
            );
        }

        headerName = "Content-Length";
        headerValue = headers.get(headerName);
        // Evaluates to true exactly when a Content-Length value is present: non-null gives 0, and
        // 0 == 0.
        hasHeader = (headerValue != null ? 0 : 1) == 0;

        if (hasHeader) {
            throw new IllegalArgumentException(
                    ("Unexpected header: " + headerName).toString()
            );
        }

        return MultipartBody.Part.create(headers, body);
    }

    /** Returns the boxed class for a primitive type, otherwise the class itself. */
    public static final Class toBoxedClass(KClass type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        // Casts the KClass to ClassBasedDeclarationContainer, so any other KClass implementation
        // fails with ClassCastException.
        Class<?> javaClass = ((ClassBasedDeclarationContainer) type).getJClass();

        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // Primitive classes are named by their keyword, so an int KClass returns Integer.class and
        // a void KClass returns Void.class.
        switch (javaClass.getName()) {
            case "double":
                return Double.class;
            case "int":
                return Integer.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "long":
                return Long.class;
            case "void":
                return Void.class;
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "short":
                return Short.class;
            default:
                return javaClass;
        }
    }

    /**
     * Oreo is API level 26.
     */
    public static boolean isAtLeastOreo() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    public static boolean isImageMediaUri(@Nullable Uri uri) {
        // Any MediaStore URI without a "video" path segment counts here. A null URI fails the
        // MediaStore test first, so getPathSegments is not reached.
        return isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
    }

    public static boolean isMediaStoreUri(@Nullable Uri uri) {
        // Requires both the content scheme and the MediaStore authority; null yields false.
        return uri != null
            && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
            && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isVideoMediaUri(@Nullable Uri uri) {
        return isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }

    /**
     * Expects a Glide Resource that wraps a GifDrawable; any other input throws ClassCastException
     * from the casts below.
     */
    @Override
    public boolean encode(@NonNull Object data, @NonNull File file, @NonNull Options options) {
        final Resource drawableResource = (Resource) data;

        GifDrawable drawable = (GifDrawable) drawableResource.get();
        boolean success = true;
        try {
            // Writes the drawable's original encoded bytes rather than re-encoding frames, which
            // matches the SOURCE strategy below.
            ByteBufferUtil.toFile(drawable.getBuffer(), file);
        } catch (IOException e) {
            success = false;
            // An IO failure is reported only through the false return; the warning is logged only
            // when the tag allows WARN.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
        }
        return success;
    }

    /**
     * SOURCE tells Glide that this encoder stores the original data rather than a transformed
     * result.
     */
    @NonNull
    @Override
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        return EncodeStrategy.SOURCE;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    public static final String md5Hex(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            byte[] digest = md.digest();
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF keeps negative bytes positive, so byte -1 becomes "ff" rather
                // than "ffffffff".
                StringBuilder builder = new StringBuilder(Integer.toHexString((int)digest[i] & 0xFF));
                // Pads single digits, so byte 0x0a becomes "0a" and every byte adds exactly two
                // characters.
                while (builder.length() < 2) {
                    builder.insert(0,  "0");
                }
                str.append(builder);
            }
            return str.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Attempts to resolve a given {@code attributeResId} as a theme attribute. */
    @Nullable
    public static TypedValue resolveThemeAttribute(
        @NonNull Context context,
        @AttrRes int attributeResId
    ) {
        TypedValue outValue = new TypedValue();
        // Passing true follows attribute references down to the final value; an unset attribute
        // returns null.
        return context.getTheme().resolveAttribute(attributeResId, outValue, true) ? outValue : null;
    }

    /** Resolves the given boolean theme attribute, returning {@code defaultValue} if not found. */
    public static boolean getBooleanThemeAttribute(
        @NonNull Context context,
        @AttrRes int attributeResId,
        boolean defaultValue
    ) {
        TypedValue typedValue = resolveThemeAttribute(context, attributeResId);
        // A value that resolves to a type other than boolean is treated like an unset one and
        // yields the default.
        return typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN
            ? typedValue.data != 0
            : defaultValue;
    }

    /** Attempts to resolve a given {@code attributeResId} from the theme or else throws. */
    @NonNull
    public static TypedValue requireThemeAttribute(
        @NonNull Context context,
        @NonNull String componentLabel,
        @AttrRes int attributeResId
    ) {
        TypedValue typedValue = resolveThemeAttribute(context, attributeResId);
        if (typedValue != null) return typedValue;
        // The message names the component and the attribute's full resource name so the missing
        // theme entry can be found.
        throw new IllegalArgumentException(
            String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", componentLabel, context.getResources().getResourceName(attributeResId)));
    }

    /**
     * Recursively converts Open Graph share values into org.json values. Photos go through the
     * supplied converter, and Open Graph objects and lists nest to any depth.
     */
    public static Object toJsonValue(Object object, OpenGraphJSONUtility.PhotoJSONProcessor converter)
        throws JSONException {
        if (object == null) {
            // Uses JSONObject.NULL so a null entry stays as an explicit JSON null inside objects
            // and arrays.
            return JSONObject.NULL;
        }
        // These types are already valid JSON values; Short, Byte, Map and other types fall through
        // to the exception below.
        if (object instanceof String
            || object instanceof Boolean
            || object instanceof Double
            || object instanceof Float
            || object instanceof Integer
            || object instanceof Long) {
            return object;
        } else if (object instanceof SharePhoto) {
            SharePhoto sharePhoto = (SharePhoto) object;
            return converter.toJSONObject(sharePhoto);
        } else if (object instanceof ShareOpenGraphObject) {
            ShareOpenGraphValueContainer objectContainer = (ShareOpenGraphObject) object;
            JSONObject outputObject = new JSONObject();
            for (String key : objectContainer.keySet()) {
                Object jsonValue = toJsonValue(objectContainer.get(key), converter);
                outputObject.put(key, jsonValue);
            }
            return outputObject;
        } else if (object instanceof List) {
            List<Object> list = (List<Object>) object;
            JSONArray outputArray = new JSONArray();
            for (Object listObject : list) {
                Object jsonValue = toJsonValue(listObject, converter);
                outputArray.put(jsonValue);
            }
            return outputArray;
        }

        throw new IllegalArgumentException("Invalid object found for JSON serialization: "
            + object.toString());
    }

    /**
     * Returns the default when the key is missing or maps to null. Subclasses of the expected type
     * are accepted, so a Number type accepts a stored Long.
     */
    public static Object getTypedBundleValue(Bundle bundle, String key, Class<?> type, Object defaultValue) {
        final Object value = bundle.get(key);
        if (value == null) return defaultValue;
        if (type.isAssignableFrom(value.getClass())) {
            return value;
        }
        // A mismatch such as a stored Integer where Long is expected throws rather than coercing.
        throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
            key, type.getCanonicalName(), value.getClass().getCanonicalName()));
    }

    /**
     * Always writes under the fixed key "value". Only Double and Long keep a numeric type, so an
     * Integer 5 is stored as the string "5", and a null value throws NullPointerException.
     */
    public static void putBundleValue(Bundle bundle, Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", (Double) value);
        } else if (value instanceof Long) {
            bundle.putLong("value", (Long) value);
        } else {
            bundle.putString("value", value.toString());
        }
    }

    @Override
    public Object execute(AppDatabase database) {
        // Runs with the database supplied by the DbTask caller and returns its users unchanged.
        return database.getUsers();
    }

    /**
     * Renders only QR_CODE into a bitmap of at least 200 by 200 pixels, scaling each module by a
     * whole-number factor and centring it. Empty contents and other formats throw
     * IllegalArgumentException.
     */
    public BitMatrix g(String contents, BarcodeFormat format, EnumMap hints) throws WriterException {
        int marginKey;
        ErrorCorrectionLevel errorCorrectionKey;
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format == BarcodeFormat.QR_CODE) {
            EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
            if (hints.containsKey(errorCorrectionHint)) {
                // Hint values are read through toString, so they may be enum constants or their
                // names; with no hint, level L is used.
                errorCorrectionKey = ErrorCorrectionLevel.valueOf(hints.get(errorCorrectionHint).toString());
            } else {
                errorCorrectionKey = ErrorCorrectionLevel.L;
            }
            EncodeHintType marginHint = EncodeHintType.MARGIN;
            if (hints.containsKey(marginHint)) {
                // The margin is counted in modules; with no hint it is 4.
                marginKey = Integer.parseInt(hints.get(marginHint).toString());
            } else {
                marginKey = 4;
            }
            ByteMatrix input = Encoder.encode(contents, errorCorrectionKey, hints).getMatrix();
            if (input != null) {
                int inputWidth = input.getWidth();
                int inputHeight = input.getHeight();
                int outputWidth = inputWidth + (marginKey * 2);
                int outputHeight = inputHeight + (2 * marginKey);
                // Example: a 21 by 21 matrix with margin 4 gives output 29, a size of max(200, 29)
                // = 200, a factor 200 / 29 = 6, and padding (200 - 126) / 2 = 37 on each side.
                int width = Math.max(200, outputWidth);
                int height = Math.max(200, outputHeight);
                int multiple = Math.min(width / outputWidth, height / outputHeight);
                // The padding comes from the unpadded matrix, so the margin only affects the scale
                // and leftover space becomes the quiet zone.
                int leftPadding = (width - (inputWidth * multiple)) / 2;
                int topPadding = (height - (inputHeight * multiple)) / 2;
                BitMatrix output = new BitMatrix(width, height);
                int inputY = 0;
                while (inputY < inputHeight) {
                    int inputX = 0;
                    int outputX = leftPadding;
                    while (inputX < inputWidth) {
                        if (input.get(inputX, inputY) == 1) {
                            // Fills a multiple by multiple square for each dark module; topPadding
                            // serves as the current output row and grows after each input row.
                            output.setRegion(outputX, topPadding, multiple, multiple);
                        }
                        inputX++;
                        outputX += multiple;
                    }
                    inputY++;
                    topPadding += multiple;
                }
                return output;
            }
            // Reached only when the encoder returns no matrix.
            throw new IllegalStateException();
        } else {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
        }
    }

    public void checkTimeout(TimeUnit timeUnit) {
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        long second = 2147483647L;

        timeUnit.toSeconds(second);
    }
}
