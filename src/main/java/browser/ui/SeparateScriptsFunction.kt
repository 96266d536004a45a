package browser.ui

import me.zennovex.galaxy.browser.domain.SeparatedHtml
import me.zennovex.galaxy.net.scheme.domain.Scheme
import scripts.ScriptSeparator

/**
 * Adapts ScriptSeparator.separateScripts to a function value that DefaultKtmlConverter can take.
 */
internal object SeparateScriptsFunction : (String, Scheme) -> SeparatedHtml {
    override fun invoke(arg1: String, arg2: Scheme): SeparatedHtml = ScriptSeparator.separateScripts(arg1, arg2)
}
