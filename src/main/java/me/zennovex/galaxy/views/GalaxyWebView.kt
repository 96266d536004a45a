package me.zennovex.galaxy.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The browser's WebView (R.id.wv_browser). */
open class GalaxyWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs)
