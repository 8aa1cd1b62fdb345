/*
 * Window settings that a fragment reports, both false by default: edge-to-edge with hidden system
 * bars.
 */
package app.journey2

data class WindowUiConfig(
    val fitsSystemWindows: Boolean = false,
    val isSystemBarsVisible: Boolean = false
)
