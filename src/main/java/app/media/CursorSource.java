/*
 * Abstraction for looking up a Cursor for a given content Uri.
 */
package app.media;

import android.database.Cursor;
import android.net.Uri;

interface CursorSource
{
    Cursor query(Uri uri);
}
