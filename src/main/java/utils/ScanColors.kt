package utils

import android.graphics.Color

object ScanColors {
    /**
     * The colour mixed half-way towards white, keeping its alpha.
     */
    fun tint(color: Int): Int = Color.argb(
        Color.alpha(color),
        (Color.red(color) + 255) / 2,
        (Color.green(color) + 255) / 2,
        (Color.blue(color) + 255) / 2
    )
}
