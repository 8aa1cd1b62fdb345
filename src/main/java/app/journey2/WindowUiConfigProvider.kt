package app.journey2

import androidx.fragment.app.Fragment

/**
 * A screen that tells its host how the window around it is styled.
 */
interface WindowUiConfigProvider {
    fun getWindowUiConfig(): WindowUiConfig?
}

/**
 * A journey fragment takes the window style of its host activity; a host that gives none leaves
 * the defaults.
 */
fun windowUiConfigOf(fragment: Fragment): WindowUiConfig? =
    (fragment.activity as? WindowUiConfigProvider)?.getWindowUiConfig()
