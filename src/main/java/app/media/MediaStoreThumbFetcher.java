/*
 * Supplies an image InputStream for a content Uri through Glide's data-fetcher contract. f opens
 * the stream with StreamLoader, wraps it with k_2 when an orientation is found, stores it in
 * currentStream and passes it to the callback. b later closes that stored stream. The two public
 * factories differ only in the CursorSource given to StreamLoader, MediaStoreSource or
 * ThumbnailSource, and both use the context's ContentResolver.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.data.k_2;
import com.bumptech.glide.n_2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MediaStoreThumbFetcher implements com.bumptech.glide.load.data.e_2
{
    /**
     * Set by f and closed by b; it holds the stream most recently passed to the callback.
     */
    private InputStream currentStream;

    private final StreamLoader streamLoader;
    private final Uri uri;

    MediaStoreThumbFetcher(Uri uri, StreamLoader streamLoader)
    {
        this.uri = uri;
        this.streamLoader = streamLoader;
    }

    private static MediaStoreThumbFetcher createFetcher(Context context, Uri uri, CursorSource cursorSource)
    {
        // The StreamLoader gets two values from com.bumptech.glide calls on the context, plus the
        // chosen CursorSource and the ContentResolver.
        return new MediaStoreThumbFetcher(uri, new StreamLoader(com.bumptech.glide.d_2.b(context).h().e(), cursorSource,
                com.bumptech.glide.d_2.b(context).c(), context.getContentResolver()));
    }

    public static MediaStoreThumbFetcher createForMediaStore(Context context, Uri uri)
    {
        return createFetcher(context, uri, new MediaStoreSource(context.getContentResolver()));
    }

    public static MediaStoreThumbFetcher createForThumbnail(Context context, Uri uri)
    {
        return createFetcher(context, uri, new ThumbnailSource(context.getContentResolver()));
    }

    @Override // com.bumptech.glide.load.data.e_2
    public final Class a()
    {
        return InputStream.class;
    }

    @Override // com.bumptech.glide.load.data.e_2
    public final void b()
    {
        InputStream inputStream = this.currentStream;
        // Does nothing if f never ran or openStream returned null.
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            } catch (IOException unused)
            {
            }
        }
    }

    @Override // com.bumptech.glide.load.data.e_2
    public final void cancel()
    {
    }

    @Override // com.bumptech.glide.load.data.e_2
    public final d1.a_2 e()
    {
        return d1.a_2.LOCAL;
    }

    @Override // com.bumptech.glide.load.data.e_2
    public final void f(n_2 priority, com.bumptech.glide.load.data.d_2 callback)
    {
        try
        {
            StreamLoader streamLoader = this.streamLoader;
            Uri uri = this.uri;
            InputStream stream = streamLoader.openStream(uri);
            // Orientation is looked up only for a non-null stream, and -1 means no wrapping. A
            // null stream therefore reaches the callback as null.
            int orientation = stream != null ? streamLoader.getOrientation(uri) : -1;
            if (orientation != -1)
            {
                stream = new k_2(stream, orientation);
            }
            this.currentStream = stream;
            callback.d(stream);
        } catch (FileNotFoundException e)
        {
            if (Log.isLoggable("MediaStoreThumbFetcher", 3))
            {
                Log.d("MediaStoreThumbFetcher", "Failed to find thumbnail file", e);
            }
            callback.c(e);
        }
    }
}
