// Stand-in for the fotoapparat camera library (not served by any registry): one camera of the device.
package io.fotoapparat.hardware

import android.graphics.Bitmap
import android.graphics.Color
import app.camera.result.FocusResult
import app.camera.result.PhotoResult
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import java.io.ByteArrayOutputStream

/**
 * One camera. Its sensor lies landscape: frames and photos are the device image turned clockwise by [rotation]
 * (90 for the back camera, 270 for the front one) and scaled to the chosen resolution.
 */
class CameraDevice(val lens: LensPosition) {
    private val isBack = lens == LensPosition.Back
    val rotation = if (isBack) 90 else 270

    private val grey = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

    /** What the camera sees now, upright: the image handed to [Device.image] at this moment. */
    private val upright: Bitmap get() = Device.image ?: grey

    /** What the preview shows: the image, upright. */
    val preview: Bitmap get() = upright

    /** Sensor sizes: the full image and its halves and quarters, landscape. */
    private val resolutions: Set<Resolution> = listOf(1, 2, 4).map {
        Resolution(maxOf(upright.width, upright.height) / it, minOf(upright.width, upright.height) / it)
    }.filter { it.area > 0 }.toSet()

    fun getCapabilities(): Capabilities = Capabilities(
        flashModes = if (isBack) setOf(Flash.Auto, Flash.Off, Flash.On, Flash.Torch) else setOf(Flash.Off),
        focusModes = if (isBack) setOf(FocusMode.Auto, FocusMode.ContinuousFocusPicture, FocusMode.Fixed) else setOf(FocusMode.Fixed),
        antiBandingModes = setOf(AntiBandingMode.Auto, AntiBandingMode.HZ50, AntiBandingMode.HZ60, AntiBandingMode.None),
        previewFpsRanges = if (isBack) setOf(FpsRange(15000, 30000), FpsRange(30000, 30000)) else setOf(FpsRange(15000, 30000)),
        pictureResolutions = resolutions,
        previewResolutions = resolutions,
        exposureCompensationRange = if (isBack) -12..12 else -6..6
    )

    /** A preview frame in NV21 at [size]. */
    fun frame(size: Resolution): Frame = Frame(size, nv21(sensorImage(upright, size)), rotation)

    /** A JPEG photo at [size]; flash on or torch (or auto in the dark) brightens it. */
    fun photo(size: Resolution, flash: Flash): PhotoResult {
        val lit = flash == Flash.On || flash == Flash.Torch || (flash == Flash.Auto && luminance(upright) < 80)
        val out = ByteArrayOutputStream()
        sensorImage(if (lit) brighten(upright) else upright, size).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return PhotoResult(out.toByteArray(), rotation)
    }

    fun focus(mode: FocusMode): FocusResult =
        if (mode == FocusMode.Auto || mode == FocusMode.ContinuousFocusPicture) FocusResult.Focused else FocusResult.UnableToFocus

    /** The image turned clockwise by [rotation] and scaled to [size]. */
    private fun sensorImage(source: Bitmap, size: Resolution): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h).also { source.getPixels(it, 0, w, 0, 0, w, h) }
        val out = IntArray(size.area)
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // (u, v): the point of the turned image, then back to the source
            val u = x * h / size.width
            val v = y * w / size.height
            val sx = if (rotation == 90) v else w - 1 - v
            val sy = if (rotation == 90) h - 1 - u else u
            out[y * size.width + x] = pixels[sy * w + sx]
        }
        return Bitmap.createBitmap(out, size.width, size.height, Bitmap.Config.ARGB_8888)
    }

    private fun brighten(source: Bitmap): Bitmap {
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        for (y in 0 until result.height) for (x in 0 until result.width) {
            val c = result.getPixel(x, y)
            fun lift(v: Int) = minOf(255, v + 60)
            result.setPixel(x, y, Color.argb(Color.alpha(c), lift(Color.red(c)), lift(Color.green(c)), lift(Color.blue(c))))
        }
        return result
    }

    private fun luma(c: Int) = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000

    private fun luminance(source: Bitmap): Int {
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        return if (pixels.isEmpty()) 0 else pixels.sumOf { luma(it) } / pixels.size
    }

    /** NV21: a luma plane, then interleaved V and U at half resolution. */
    private fun nv21(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val out = ByteArray(w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2))
        var uv = w * h
        for (y in 0 until h) for (x in 0 until w) {
            val c = pixels[y * w + x]
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            out[y * w + x] = luma(c).toByte()
            if (y % 2 == 0 && x % 2 == 0) {
                out[uv++] = (((500 * r - 419 * g - 81 * b) / 1000) + 128).coerceIn(0, 255).toByte()
                out[uv++] = (((-169 * r - 331 * g + 500 * b) / 1000) + 128).coerceIn(0, 255).toByte()
            }
        }
        return out
    }
}
