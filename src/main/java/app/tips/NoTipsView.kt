/*
 * TipsView whose show and hide do nothing, for screens without tips.
 */
package app.tips

import app.browser.TipsView

/**
 * Отсутствие подсказки.
 */
object NoTipsView : TipsView{
    override fun show() {
    }

    override fun hide() {
    }
}
