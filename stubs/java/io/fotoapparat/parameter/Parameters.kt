// Stand-in for the fotoapparat camera library (not served by any registry): camera parameter values.
package io.fotoapparat.parameter

/** Anti-banding mode. */
sealed class AntiBandingMode(private val label: String) {
    override fun toString() = label

    object Auto : AntiBandingMode("Auto")
    object HZ50 : AntiBandingMode("50Hz")
    object HZ60 : AntiBandingMode("60Hz")
    object None : AntiBandingMode("None")
}

/** Flash mode. */
sealed class Flash(private val label: String) {
    override fun toString() = label

    object Auto : Flash("Auto")
    object AutoRedEye : Flash("AutoRedEye")
    object Off : Flash("Off")
    object On : Flash("On")
    object Torch : Flash("Torch")
}

/** Focus mode. */
sealed class FocusMode(private val label: String) {
    override fun toString() = label

    object Auto : FocusMode("Auto")
    object ContinuousFocusPicture : FocusMode("ContinuousPicture")
    object Fixed : FocusMode("Fixed")
    object Infinity : FocusMode("Infinity")
}

/** Preview frames per second, in thousandths. */
data class FpsRange(val min: Int, val max: Int)

/** Resolution in pixels. */
data class Resolution(@JvmField val width: Int, @JvmField val height: Int) {
    val area: Int get() = width * height

    override fun toString() = "${width}x$height"
}

/** How the preview fills its view. */
enum class ScaleType { CenterCrop, CenterInside }
