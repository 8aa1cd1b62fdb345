/*
 * Runs a Fotoapparat camera inside a FrameCameraView. configureCamera builds a CameraConfiguration
 * from selectors, and createCamera binds a controller to the view's active camera and focus views,
 * so configureCamera must run first. The facing, flash and focus properties rebuild or push that
 * configuration when they are assigned. onStart and showTemplate call recreateCamera, which stops
 * the controller, replaces it and starts it again. Camera errors go through handleError, which
 * retries a failed resolution choice with picture-size selectors.
 */
package app.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.util.BitmapUtils
import app.util.ResolutionUtils
import com.wellenix.cameracontroller.view.FrameCameraView
import io.fotoapparat.Fotoapparat
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.camera.UnsupportedLensException
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.autoFlash
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.autoRedEye
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.hz50
import io.fotoapparat.selector.hz60
import io.fotoapparat.selector.lowestResolution
import io.fotoapparat.selector.none
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.wideRatio
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

@SuppressLint("SupportAnnotationUsage")
class CameraFragment : BaseCameraFragment() {
    companion object {
        private val TAG = CameraFragment::class.java.simpleName
    }

    /**
     * Gates the frame processor: preview frames reach the callback only while this is true, and
     * only setReady changes it.
     */
    var isReady: Boolean = false
        private set

    /**
     * 0 selects the back lens and any other value the front. The switch happens only on a real
     * change once the controller exists. A request for 0 with no back lens falls through to the
     * front branch if a front lens is available.
     */
    override var currentFacing: Int by object : ObservableProperty<Int>(defaultCameraFacing) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (newValue != oldValue && ::cameraController.isInitialized) {
                if (newValue == 0 && cameraController.isAvailable { LensPosition.Back }) {
                    cameraController.switchTo(back(), cameraConfiguration)
                } else if (cameraController.isAvailable { LensPosition.Front }) cameraController.switchTo(front(), cameraConfiguration)
            }
        }
    }

    /**
     * 1 means on, 0 tries red-eye, auto flash, then off, and anything else means off. The change
     * is pushed to the controller at once, so this must not be assigned before the controller and
     * view exist.
     */
    var flashMode: Int by object : ObservableProperty<Int>(2) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            cameraConfiguration = cameraConfiguration.copy(flashMode = buildFlashModeSelector(newValue))
            cameraController.updateConfiguration(cameraConfiguration)
            requireView().findViewById<AppCompatImageView>(R.id.button_flash)
                .setImageResource(if (newValue == 1) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
        }
    }

    /**
     * Only the stored configuration changes; the new focus mode reaches the camera at the next
     * updateConfiguration, switchTo or createCamera.
     */
    var focus: Int by object : ObservableProperty<Int>(0) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            cameraConfiguration = cameraConfiguration.copy(focusMode = buildFocusModeSelector(newValue))
        }
    }

    /**
     * Changes only when start or stop actually runs, which requires camera permission.
     */
    private var isStarted = false

    private lateinit var cameraController: Fotoapparat
    private lateinit var cameraConfiguration: CameraConfiguration
    private lateinit var previewSize: Size

    /**
     * usePreviewSizes chooses between a wide-ratio preview selector and a standard-ratio picture
     * selector for the preview resolution, both keyed by imageSize.
     */
    private fun configureCamera(usePreviewSizes: Boolean) {
        val flashModeSelector = buildFlashModeSelector(flashMode)
        val focusModeSelector = buildFocusModeSelector(focus)
        val fpsRangeSelector = highestFps()
        val previewResolutionSelector = if (usePreviewSizes) buildPreviewSizeSelector(imageSize) else buildPictureSizeSelector(imageSize)
        val antiBandingModeSelector = firstAvailable(auto(), hz50(), hz60(), none())
        val frameProcessor = { frame: Frame ->
            if (isReady) callback?.onFrame(frame.image, frame.size.width, frame.size.height, frame.rotation)
        }
        // The picture resolution is whichever available size has the area nearest to 1080x1920.
        cameraConfiguration = CameraConfiguration(
            flashMode = flashModeSelector,
            focusMode = focusModeSelector,
            frameProcessor = frameProcessor,
            previewFpsRange = fpsRangeSelector,
            antiBandingMode = antiBandingModeSelector,
            previewResolution = previewResolutionSelector,
            pictureResolution = { ResolutionUtils.closest(it, Resolution(1080, 1920), Resolution::area) }
        )
    }

    private fun handleError(e: Exception) {
        val message = e.message
        // A failed resolution selection rebuilds the configuration with the picture-size selector
        // and reapplies it on the current facing. Errors of type UnsupportedLensException are dropped, and
        // everything else goes to the callback.
        if (message != null && message.contains(
                "Resolution configuration selector couldn't select a value",
                true
            )
        ) {
            // This replaces the whole configuration with the current flash and focus values. The
            // lens is reselected from currentFacing so the new configuration is applied.
            configureCamera(false)
            cameraController.switchTo(buildFacingSelector(currentFacing), cameraConfiguration)
        } else if (e !is UnsupportedLensException) callback?.onError(
            e
        )
    }

    @SuppressLint("SwitchIntDef")
    private fun buildFlashModeSelector(
        mode: Int
    ): (Iterable<Flash>) -> Flash? {
        // Modes 0 and 1 combine several candidates through firstAvailable, while any other value,
        // including the default 2, uses off() alone.
        return when (mode) {
            0 -> firstAvailable(autoRedEye(), autoFlash(), off())
            1 -> firstAvailable(on(), off())
            else -> off()
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun buildFocusModeSelector(
        mode: Int
    ): (Iterable<FocusMode>) -> FocusMode? {
        // 0 prefers continuous picture focus, then auto, then fixed; 1 tries auto, then fixed; any
        // other value uses fixed.
        return when (mode) {
            0 -> firstAvailable(continuousFocusPicture(), autoFocus(), fixed())
            1 -> firstAvailable(autoFocus(), fixed())
            else -> fixed()
        }
    }

    /**
     * Choosing the front lens hides the flash button as a side effect; choosing the back lens
     * leaves its visibility unchanged.
     */
    private fun buildFacingSelector(facing: Int): (Iterable<LensPosition>) -> LensPosition? {
        return if (facing == 0) back() else {
            isFlashButtonVisible = false
            front()
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun buildPictureSizeSelector(sizeMode: Int): (Iterable<Resolution>) -> Resolution? {
        // 0 picks the highest resolution, 1 the largest area under 2000 wide, and other values the
        // lowest, all limited to the standard ratio.
        return standardRatio(when (sizeMode) {
            0 -> highestResolution()
            1 -> buildMaxAreaSelector()
            else -> lowestResolution()
        })
    }

    @SuppressLint("SwitchIntDef")
    private fun buildPreviewSizeSelector(sizeMode: Int): (Iterable<Resolution>) -> Resolution? {
        // Same size rules as the picture selector, but limited to the wide ratio.
        return wideRatio(
                when (sizeMode) {
                    0 -> highestResolution()
                    1 -> buildMaxAreaSelector()
                    else -> lowestResolution()
                }
        )
    }

    // Largest-area resolution among those whose width is below 2000.
    private fun buildMaxAreaSelector(): (Iterable<Resolution>) -> Resolution? = {
        it.filter { resolution -> resolution.width < 2000 }.maxByOrNull { resolution -> resolution.area }
    }

    @SuppressLint("ResourceType")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // configureCamera must come first because createCamera reads the lateinit
        // cameraConfiguration.
        configureCamera(true)
        cameraController = createCamera()

        val fragmentView = requireView()
        previewSize = Size(fragmentView.findViewById<FrameCameraView>(R.id.frameCameraView).activeCameraView.width, fragmentView.findViewById<FrameCameraView>(R.id.frameCameraView).activeCameraView.height)

        // The controller already targets currentFacing, so this triggers a switch only if the
        // stored value differs from defaultCameraFacing.
        currentFacing = defaultCameraFacing
        if (!tapToFocus) fragmentView.findViewById<FrameCameraView>(R.id.frameCameraView).activeFocusView.setVisibility(View.GONE)

        fragmentView.findViewById<AppCompatImageView>(R.id.button_flash).setOnClickListener { toggleFlashMode() }
        fragmentView.findViewById<AppCompatImageView>(R.id.button_facing).setOnClickListener { switchFacing() }
        // Tapping the camera view takes a photo.
        fragmentView.findViewById<FrameCameraView>(R.id.frameCameraView).setOnClickListener { capturePhoto() }
        fragmentView.findViewById<FrameCameraView>(R.id.frameCameraView).onCameraViewReady = { callback?.onCameraReady() }
    }

    /**
     * The lens comes from currentFacing, the preview is center-cropped, and every camera exception
     * is routed to handleError.
     */
    private fun createCamera(): Fotoapparat {
        return Fotoapparat(
            requireContext(),
            requireView().findViewById<FrameCameraView>(R.id.frameCameraView).activeCameraView,
            requireView().findViewById<FrameCameraView>(R.id.frameCameraView).activeFocusView,
            buildFacingSelector(currentFacing),
            ScaleType.CenterCrop,
            cameraConfiguration,
            { cameraException ->
                handleError(cameraException)
            })
    }

    override fun setReady(isReady: Boolean) {
        this.isReady = isReady
    }

    override fun showTemplate(templateKey: String, duration: Long) {
        super.showTemplate(templateKey, duration)
        recreateCamera()
    }

    /**
     * stop runs only if the camera was started, and after a successful stop isStarted is false, so
     * start follows. Without permission neither call changes isStarted.
     */
    private fun recreateCamera() {
        updateTemplate()
        if (isStarted) stop()
        cameraController = createCamera()
        if (!isStarted) start()
    }

    private fun updateTemplate() {
        requireView().findViewById<FrameCameraView>(R.id.frameCameraView).template = templateKey
    }

    private fun switchFacing() {
        val facingButton = requireView().findViewById<AppCompatImageView>(R.id.button_facing)
        // The button is disabled for 750 ms. The re-enable uses view?. because the view may be
        // gone by then.
        facingButton.setEnabled(false)
        Handler(Looper.getMainLooper()).postDelayed(fun() {
            view?.findViewById<AppCompatImageView>(R.id.button_facing)?.setEnabled(true)
        }, 750L)
        var newFacing = 0
        // Flash and focus are set before currentFacing. The switch to the front lens then already
        // carries flash off and focus mode 0.
        if (currentFacing == 0) {
            isFlashButtonVisible = false
            flashMode = 2
            focus = 0
            newFacing = 1
        } else isFlashButtonVisible = true
        currentFacing = newFacing
    }

    private fun toggleFlashMode() {
        // Alternates between 1 (on) and 2 (off); a current mode of 0 becomes 1.
        flashMode = if (flashMode == 1) 2 else 1
    }

    override fun start() {
        if (hasCameraPermission()) {
            cameraController.start()
            isStarted = true
        }
    }

    override fun stop() {
        if (hasCameraPermission()) {
            cameraController.stop()
            isStarted = false
        }
    }

    /**
     * The getContext check runs first because requireContext throws when the fragment is detached.
     */
    private fun hasCameraPermission(): Boolean =
        getContext() != null && androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onStart() {
        // The camera is rebuilt, and started if permitted, before the base onStart runs.
        recreateCamera()
        super.onStart()
        requireView().findViewById<FrameCameraView>(R.id.frameCameraView).reloadIdAnimation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<FrameCameraView>(R.id.frameCameraView).resetIdAnimation()
        requireView().findViewById<FrameLayout>(R.id.overlay_container).removeAllViews()
        // The message container is cleared unless messageDuration is -1.
        if (messageDuration != -1L) requireView().findViewById<LinearLayout>(R.id.message_container).removeAllViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun capturePhoto() {
        // The button stays disabled until the capture's result, a photo or none, is handled.
        requireView().findViewById<Button>(R.id.captureButton).setEnabled(false)

        val photoResult = cameraController.takePicture()
        photoResult.pendingResult.deliverTo { photo ->
            if (photo != null) {
                val bitmap = BitmapFactory.decodeByteArray(photo.encodedImage, 0, photo.encodedImage.size)
                // The decoded image is turned back by the remaining angle: a rotationDegrees of 90
                // gives a 270 degree rotation.
                val rotatedBitmap: Bitmap? = BitmapUtils.rotate(bitmap, 360f - photo.rotationDegrees)
                if (rotatedBitmap != null) callback?.onPhotoTaken(rotatedBitmap)
                // Focus and capability results are logged only after a non-null photo.
                cameraController.focus().deliverTo {
                    Log.i(TAG, it.toString())
                }
                cameraController.getCapabilities().deliverTo {
                    Log.i(TAG, it.toString())
                }
            }
            // This runs whether or not a photo arrived. The view?. call skips re-enabling if the
            // view is already destroyed.
            view?.findViewById<Button>(R.id.captureButton)?.setEnabled(true)
        }
        // This fires once the result handler is registered, not when the photo is delivered.
        callback?.onCaptureStarted()
    }
}
