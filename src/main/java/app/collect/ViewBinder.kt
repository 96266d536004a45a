/*
 * Abstract suspending contract for binding one view or an iterator of views.
 */
package app.collect

import android.view.View

internal abstract class ViewBinder {
    abstract suspend fun bindItems(items: Iterator<View>)
    abstract suspend fun bindView(view: View)

}
