/*
 * Implements PageRenderer over a title view, a subtitle view and an icon view. Each call is handed
 * to a one-shot helper object built from this view and the given value, so the work happens in
 * those helpers rather than here. The helpers read back through the public getters for the text
 * views, the context and the span formatter.
 */
package browser.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestListener

/**
 * The toolbar's title area (title, subtitle, icon) as the page's headers set it; spanFormatter
 * turns text into what the title shows (smileys, size).
 */
class TitleView(
    private val titleTextView: TextView,
    private val subTitleView: TextView,
    val iconView: ImageView,
    private val spanFormatter: (CharSequence, Context, Float) -> CharSequence,
    val placeholder: RequestListener<Bitmap>? = null
) : PageRenderer {
    /**
     * Taken from the title TextView, so it is the context of whatever screen hosts that view.
     */
    val context: Context get() = titleTextView.context
    val titleView: TextView get() = titleTextView
    val subtitleView: TextView get() = subTitleView

    fun getTitleTextView(): TextView = titleTextView
    fun getSubTitleView(): TextView = subTitleView
    fun getSpanFormatter(): (CharSequence, Context, Float) -> CharSequence = spanFormatter

    /**
     * Unlike the other five calls, clear goes through clean() rather than invoke().
     */
    override fun clear() = TitleCleanCoroutine(this).clean()
    override fun showText(text: String) = TitleUpdate(this, text).invoke()
    override fun setAccentColor(color: String) = TitleColorUpdate(this, color).invoke()
    override fun loadUrl(url: String) = TitleIconUpdate(this, url).invoke()
    override fun setText(text: String) = SubTitleUpdate(this, text).invoke()
    override fun setLinkColor(color: String) = SubTitleColorUpdate(this, color).invoke()
}

typealias BrowserTitleView = TitleView
