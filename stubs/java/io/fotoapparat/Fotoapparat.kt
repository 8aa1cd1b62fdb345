// Stand-in for the fotoapparat camera library (not served by any registry): the camera controller.
// The camera is a device: previews, frames and photos come from the image given to Device.image, through the
// lens, flash and resolutions the selectors choose from what the stand-in camera offers.
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.camera.result.FocusResult
import app.camera.result.PendingResult
import app.camera.result.PhotoPendingResult
import app.camera.result.PhotoResult
import camera.exception.CameraException
import camera.thread.onMainThread
import com.wellenix.bento.logger.Loggers
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.hardware.CameraDevice
import io.fotoapparat.hardware.Device
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.routine.capability.getCapabilities
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class Fotoapparat(
    context: Context,
    private val view: CameraView,
    private val focusView: FocusView?,
    lensPosition: (Iterable<LensPosition>) -> LensPosition?,
    private val scaleType: ScaleType,
    private var configuration: CameraConfiguration,
    cameraErrorCallback: (CameraException) -> Unit
) {
    private val onError = cameraErrorCallback.onMainThread()
    private val logger = Loggers.logcat("Camera")
    private val handler = Handler(Looper.getMainLooper())
    private var device = Device(lensPosition)
    private var startRequested = false
    private var open: Open? = null

    /** The camera as opened with the current configuration. */
    private class Open(val camera: CameraDevice, val flash: Flash, val focus: FocusMode, val preview: Resolution, val picture: Resolution)

    private val frameLoop = object : Runnable {
        override fun run() {
            val current = open ?: return
            configuration.frameProcessor?.invoke(current.camera.frame(current.preview))
            handler.postDelayed(this, FRAME_MILLIS)
        }
    }

    /** Whether a camera matches the lens selector. */
    fun isAvailable(selector: (Iterable<LensPosition>) -> LensPosition?): Boolean = device.hasLens(selector)

    /** Starts the camera: preview, then frames to the frame processor. */
    fun start() {
        startRequested = true
        if (open != null) return
        open = try {
            configure()
        } catch (e: CameraException) {
            onError(e)
            return
        }
        focusView?.focusListener = { _, _ -> focus() }
        open?.let { view.showPreview(it.camera.preview, scaleType) }
        handler.post(frameLoop)
    }

    /** Stops the camera. */
    fun stop() {
        startRequested = false
        close()
    }

    /** Switches to the lens the selector picks, with [config]; a started camera starts again. */
    fun switchTo(lensPosition: (Iterable<LensPosition>) -> LensPosition?, config: CameraConfiguration) {
        close()
        device = Device(lensPosition)
        configuration = config
        if (startRequested) start()
    }

    /** Takes a photo at the picture resolution, with the flash mode chosen. */
    fun takePicture(): PhotoPendingResult {
        val current = open
        return PhotoPendingResult.create(worker.submit(Callable<PhotoResult?> {
            checkNotNull(current) { "Camera is not started" }.camera.photo(current.picture, current.flash)
        }), logger)
    }

    /** Applies a new configuration to the running camera, which keeps its preview. */
    fun updateConfiguration(config: CameraConfiguration) {
        configuration = config
        if (open == null) return
        open = try {
            configure()
        } catch (e: CameraException) {
            close()
            onError(e)
            null
        }
    }

    /** Focuses the camera. */
    fun focus(): PendingResult<FocusResult> {
        val current = open
        return PendingResult.create(worker.submit(Callable<FocusResult?> {
            current?.camera?.focus(current.focus) ?: FocusResult.UnableToFocus
        }), logger)
    }

    /** What the selected camera supports. */
    fun getCapabilities(): PendingResult<Capabilities> =
        PendingResult.create(worker.submit(Callable<Capabilities?> { device.getCapabilities() }), logger)

    private fun close() {
        handler.removeCallbacks(frameLoop)
        if (open != null) view.clearPreview()
        open = null
    }

    private fun configure(): Open {
        val camera = device.getSelectedCamera()
        val capabilities = camera.getCapabilities()
        fun <T> choose(name: String, selector: (Iterable<T>) -> T?, available: Set<T>): T =
            selector(available)?.takeIf { it in available }
                ?: throw CameraException("$name configuration selector couldn't select a value")
        val open = Open(
            camera,
            choose("Flash", configuration.flashMode, capabilities.flashModes),
            choose("Focus mode", configuration.focusMode, capabilities.focusModes),
            choose("Preview resolution", configuration.previewResolution, capabilities.previewResolutions),
            choose("Picture resolution", configuration.pictureResolution, capabilities.pictureResolutions)
        )
        choose("Preview fps range", configuration.previewFpsRange, capabilities.previewFpsRanges)
        choose("Anti-banding", configuration.antiBandingMode, capabilities.antiBandingModes)
        return open
    }

    companion object {
        private const val FRAME_MILLIS = 100L
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "camera").apply { isDaemon = true } }
    }
}
