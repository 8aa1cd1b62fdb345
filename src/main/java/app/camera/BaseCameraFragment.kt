/*
 * Hosts the camera screen: a Builder packs settings into an arguments Bundle plus a map of layout
 * templates, and build() hands both to a new CameraFragment. onCreate reads the numeric settings
 * and creates the orientation listener; onCreateView inflates the layout and stores rootView and
 * the frame view; onViewCreated applies button visibility and wires the touch handlers. Observable
 * visibility properties write straight to the views once the fragment is added, and
 * onSaveInstanceState stores them under the same keys that onCreate and onViewCreated read back.
 * onResume enables the orientation listener and posts start() to the main handler; onPause
 * disables the listener, drops a start that has not run yet and calls stop().
 */
package app.camera

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.DisplayCutout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import app.extensions.setMargins
import com.wellenix.cameracontroller.view.FrameCameraView
import io.fotoapparat.view.CameraView
import kotlin.properties.Delegates

/**
 * Abstract base: Builder.build() always returns a CameraFragment, and start(), stop() and
 * currentFacing come from outside this class.
 */
abstract class BaseCameraFragment : Fragment(), CameraController {

    companion object {
        private val TAG = BaseCameraFragment::class.java.simpleName

        /**
         * These helpers accept null and then do nothing, so a missing view id is silently ignored.
         * hide() uses GONE, which also removes the view from the layout.
         */
        private fun View?.show() { this?.visibility = View.VISIBLE }

        private fun View?.hide() { this?.visibility = View.GONE }

        private fun View?.setVisible(isVisible: Boolean) {
            if (isVisible) {
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * Settings are kept in one Bundle that build() hands over as is, so setter calls made on this
     * Builder after build() also change that fragment's arguments.
     */
    class Builder {
        private val arguments: Bundle
        private val templates: MutableMap<String, Template> = mutableMapOf()

        constructor() : this(Bundle())

        /**
         * Private, so callers always start from a new empty Bundle through the no-argument
         * constructor.
         */
        private constructor(arguments: Bundle) {
            this.arguments = arguments
        }

        /**
         * Build [BaseCameraFragment] with current parameters.
         */
        fun build(): BaseCameraFragment {
            return CameraFragment().apply {
                arguments = this@Builder.arguments
                // Templates are copied into the fragment's map only. They are neither in the
                // arguments nor in the saved state, so they exist only on the instance this
                // Builder made.
                this.templates.putAll(this@Builder.templates)
            }
        }

        /**
         * Default camera facing.
         */
        fun setDefaultCameraFacing(defaultCameraFacing: Int): Builder {
            // Read in onCreate with a default of 0 when the key is absent.
            arguments.putInt("default_camera_facing", defaultCameraFacing)
            return this
        }

        /**
         * Flag should be turned on or off. This parameter is responsible for cancel button visibility.
         * By default is turned off.
         */
        fun setCancelButtonVisible(isCancelButtonVisible: Boolean): Builder {
            // Read back in onViewCreated. A missing key keeps the property's current value, which
            // starts as false.
            arguments.putBoolean("cancel_button_visibility", isCancelButtonVisible)
            return this
        }

        /**
         * Flag should be turned on or off. This parameter is responsible for flash button visibility.
         * By default is turned off.
         */
        fun setFlashButtonVisible(isFlashButtonVisible: Boolean): Builder {
            arguments.putBoolean("flash_button_visibility", isFlashButtonVisible)
            return this
        }

        /**
         * Image size used for calculation. By default is set as 0.
         */
        fun setImageSize(imageSize: Int): Builder {
            // Read in onCreate and written again in onSaveInstanceState.
            arguments.putInt("image_size", imageSize)
            return this
        }

        /**
         * Specifies which lifecycle templates can be shown during capturing.
         * All keys have to be from [DefaultTemplateKeys], otherwise [IllegalArgumentException] is thrown.
         * @param keys - [String]
         */
        fun setTemplateKeys(vararg keys: String): Builder {
            // intersect returns a set, so duplicates collapse. With keys ("a", "a"), both valid,
            // validKeys has size 1 and 1 != 2, so the call throws. An empty call also throws
            // because validKeys is empty.
            val validKeys = keys.intersect(DefaultTemplateKeys.all())
            if (validKeys.isEmpty() || validKeys.size != keys.size) {
                throw IllegalArgumentException("All values used in templateKeys should be from DefaultTemplateKeys")
            }
            // Calling this again adds or overwrites entries and never removes earlier keys.
            validKeys.forEach { this.templates[it] = Template(Template.layoutForKey(it)) }
            return this
        }

        /**
         * Flag should be turned on or off. This parameter is responsible for capture button visibility.
         * By default is turned off.
         */
        fun setCaptureButtonVisible(isCaptureButtonVisible: Boolean): Builder {
            arguments.putBoolean("capture_button_visibility", isCaptureButtonVisible)
            return this
        }

        /**
         * Flag should be turned on or off. This parameter is responsible for info button visibility.
         * By default is turned off.
         */
        fun setInfoButtonVisible(isInfoButtonVisible: Boolean): Builder {
            arguments.putBoolean("info_button_visibility", isInfoButtonVisible)
            return this
        }

        fun setTapToFocus(tapToFocus: Boolean): Builder {
            // Read in onCreate, where a missing key means true.
            arguments.putBoolean("tap_to_focus", tapToFocus)
            return this
        }
    }

    /**
     * Callback set for listening events of the camera.
     */
    protected var callback: CameraListener? = null
        /**
         * Can be changed only through setCallback. The cancel button's click calls onCancel on it,
         * and nothing happens while it is null.
         */
        private set

    /**
     * Assigned in onCreateView from the FrameCameraView in the layout. Reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var cameraFrameInteraction: CameraFrameInteraction
        private set

    /**
     * Assigned in onCreateView. onStart, showTemplate and bindAutoCaptureListener use it, so they
     * must not run before the view exists.
     */
    private lateinit var rootView: View

    /**
     * Angle which view is rotated
     */
    protected var rotation = -1f

    /**
     * Default selected facing camera.
     */
    protected var defaultCameraFacing: Int = 0
        /**
         * Assigned only in onCreate, from saved state or from the arguments.
         */
        private set

    /**
     * Template key
     */
    protected var templateKey: String? = null
        /**
         * Set by showTemplate. onStart uses it to restore the template into an empty container.
         */
        private set

    /**
     * Image size used for calculation.
     */
    protected var imageSize: Int = 0
        private set

    /**
     * Time in millis after which capture message will disappear.
     */
    protected var messageDuration: Long = -1
        /**
         * Set to the duration of the last showInfoMessage call.
         */
        private set

    /**
     * Duration passed with the last shown lifecycle template.
     */
    private var templateDuration: Long = -1

    /**
     * Saved in onSaveInstanceState so the setting survives recreation.
     */
    protected var tapToFocus: Boolean = true
        private set

    /**
     * Filled by Builder.build(). showTemplate looks keys up here, and an unknown key shows an
     * empty container.
     */
    protected val templates = mutableMapOf<String, Template>()

    /**
     * The arguments are applied to the views only on the first onViewCreated without saved state.
     * Later view creations reuse the property values already held.
     */
    private var shouldRestoreState = true

    /**
     * Runs the deferred start() and the delayed hides. Each delayed hide is posted with its view
     * as the token so it can be cancelled per view.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The start that onResume defers; onPause drops it while it is still waiting. */
    private val deferredStart = Runnable { start() }

    /**
     * Visibility of capture button. Also can be set with [Builder].
     */
    open var isCaptureButtonVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (isAdded) {
            // Before the fragment is added only the value is stored. onViewCreated later pushes it
            // to the views, and the upload button always follows the capture button.
            view?.findViewById<Button>(R.id.captureButton).setVisible(newValue)
            view?.findViewById<Button>(R.id.button_upload).setVisible(newValue)
        }
    }

    /**
     * Visibility of cancel button. Also can be set with [Builder].
     */
    open var isCancelButtonVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<AppCompatImageView>(R.id.cancelButton).setVisible(newValue)
        }
    }

    /**
     * Visibility of info button. Also can be set with [Builder].
     */
    open var isInfoButtonVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<AppCompatImageView>(R.id.infoButton).setVisible(newValue)
        }
    }

    open var isFacingButtonVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<AppCompatImageView>(R.id.button_facing).setVisible(newValue)
        }
    }

    /**
     * Visibility of flash button. Also can be set with [Builder].
     */
    open var isFlashButtonVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<AppCompatImageView>(R.id.button_flash).setVisible(newValue)
        }
    }

    open var isLogoVisible: Boolean by Delegates.observable(true) { _, _, newValue ->
        if (isAdded) {
            // The auto-capture button shares the logo's visibility flag.
            view?.findViewById<AppCompatImageView>(R.id.defaultCameraLogoImageView).setVisible(newValue)
            view?.findViewById<AppCompatImageView>(R.id.button_auto_capture).setVisible(newValue)
        }
    }

    /**
     * Sets all six visibility flags at once, and each flag runs its own observer.
     */
    var isUIElementsVisible: Boolean by Delegates.observable(false) { _, _, newValue ->
        isCaptureButtonVisible = newValue
        isCancelButtonVisible = newValue
        isInfoButtonVisible = newValue
        isFacingButtonVisible = newValue
        isFlashButtonVisible = newValue
        isLogoVisible = newValue
        // Only hiding also closes the overlay and the template. Showing leaves both in whatever
        // state they were.
        if(!newValue) {
            hideCaptureOverlay()
            hideTemplateContainer()
        }
    }

    /**
     * Uses requireView, so it throws IllegalStateException without a view. It shows the message
     * container and hides the overlay, the reverse of showInfoMessage.
     */
    open fun showTitle(title: String, subTitle: String) {
        requireView().findViewById<TextView>(R.id.title).text = title
        requireView().findViewById<TextView>(R.id.subtitle).text = subTitle
        view?.findViewById<LinearLayout>(R.id.message_container).show()
        hideCaptureOverlay()
    }

    /**
     * Hide capture overlay shown by [showInfoMessage].
     */
    open fun hideCaptureOverlay() {
        view?.findViewById<FrameLayout>(R.id.capture_overlay_container).hide()
    }

    open fun hideTemplateContainer() {
        view?.findViewById<FrameLayout>(R.id.lifecycle_template_container).hide()
    }

    open fun hideMessage() {
        view?.findViewById<LinearLayout>(R.id.message_container).hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When saved state exists it replaces the arguments entirely, and each key missing from
        // the chosen bundle falls back to its default here.
        val arguments = savedInstanceState ?: this.arguments
        arguments?.let {
            imageSize = it.getInt("image_size", 0)

            defaultCameraFacing = it.getInt("default_camera_facing", 0)
            tapToFocus = it.getBoolean("tap_to_focus", true)
        }
        // Created here, enabled in onResume and disabled in onPause.
        orientationListener = object : OrientationEventListener(context) {
            // Readings are snapped into bands: 340–359 and 0–19 give 0, 250–290 give 90, 160–200
            // give 180, and 70–110 give 270. A reading between bands, such as 45, or
            // ORIENTATION_UNKNOWN (-1) keeps the last value. For example, 265 sets rotation to 90
            // and updateRotation runs once.
            override fun onOrientationChanged(orientation: Int) {
                // "rotation" is the device orientation, snapped to 90 degree steps
                if (orientation >= 340 || orientation < 20) {
                    // The check makes sensor events that land in the current band do nothing, so
                    // the controls are not animated again on every reading.
                    if (rotation != 0f) {
                        rotation = 0f
                        updateRotation(rotation)
                    }
                } else if (orientation in 250..290) {
                    if (rotation != 90f) {
                        rotation = 90f
                        updateRotation(rotation)
                    }
                } else if (orientation in 160..200) {
                    if (rotation != 180f) {
                        rotation = 180f
                        updateRotation(rotation)
                    }
                } else if (orientation in 70..110) {
                    if (rotation != 270f) {
                        rotation = 270f
                        updateRotation(rotation)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_camera, container, false)
        // DisplayCutout and this insets handling apply only on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.findViewById<ConstraintLayout>(R.id.mainCameraLayout).setOnApplyWindowInsetsListener { _, insets ->
                val cutOut: DisplayCutout? = insets.displayCutout
                if (cutOut != null) {
                    // Moves the logo below the cutout by the cutout's safe top inset, in pixels.
                    view?.findViewById<AppCompatImageView>(R.id.defaultCameraLogoImageView)?.setMargins(
                        top = cutOut.safeInsetTop
                    )
                }
                // systemGestureInsets exists only from API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val gestureInsets = insets.systemGestureInsets
                    // A gesture inset of 48 px lifts the bottom buttons by 48, while one of 100 px
                    // is above 60 and gives 0, leaving them where they are.
                    val offsetBottom = if (gestureInsets.bottom > 60) 0 else gestureInsets.bottom
                    view?.findViewById<AppCompatImageView>(R.id.cancelButton)?.setMargins(bottom = offsetBottom)
                    view?.findViewById<AppCompatImageView>(R.id.infoButton)?.setMargins(bottom = offsetBottom)
                    view?.findViewById<Button>(R.id.captureButton)?.setMargins(bottom = offsetBottom)
                    view?.findViewById<CameraView>(R.id.idCameraView)?.setMargins(top = gestureInsets.top)
                }
                insets
            }
        }
        // The FrameCameraView found here is exposed as cameraFrameInteraction.
        cameraFrameInteraction = rootView.findViewById<ConstraintLayout>(R.id.mainCameraLayout).findViewById<FrameCameraView>(R.id.frameCameraView)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The template is rebuilt only if its container is empty, such as after the view was
        // recreated, and only if showTemplate has already set a key.
        if (rootView.findViewById<FrameLayout>(R.id.lifecycle_template_container).childCount < 1) {
            templateKey?.let { key ->
                showTemplate(key, templateDuration)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Choose the saved state, otherwise the arguments only the first time. Later calls get
        // null and take the else branch.
        val arguments = savedInstanceState ?: if (shouldRestoreState) {
            shouldRestoreState = false
            this.arguments
        } else null
        // Each assignment runs its observer, and isAdded is true here, so the views update at
        // once. A missing key keeps the current value.
        if (arguments != null) {
            isCancelButtonVisible = arguments.getBoolean(
                "cancel_button_visibility",
                isCancelButtonVisible
            )
            isCaptureButtonVisible = arguments.getBoolean(
                "capture_button_visibility",
                isCaptureButtonVisible
            )
            isInfoButtonVisible = arguments.getBoolean(
                "info_button_visibility",
                isInfoButtonVisible
            )
            isFlashButtonVisible = arguments.getBoolean(
                "flash_button_visibility",
                isFlashButtonVisible
            )
            isLogoVisible = arguments.getBoolean(
                "logo_visibility",
                isLogoVisible
            )
            isFacingButtonVisible = arguments.getBoolean(
                "facing_button_visibility",
                isFacingButtonVisible
            )
        }
        else {
            // The properties did not change, so no observer fires. The stored values are copied to
            // the newly inflated views directly.
            with(requireView()) {
                findViewById<Button>(R.id.captureButton).setVisible(isCaptureButtonVisible)
                findViewById<Button>(R.id.button_upload).setVisible(isCaptureButtonVisible)
                findViewById<AppCompatImageView>(R.id.cancelButton).setVisible(isCancelButtonVisible)
                findViewById<AppCompatImageView>(R.id.infoButton).setVisible(isInfoButtonVisible)
                findViewById<AppCompatImageView>(R.id.button_flash).setVisible(isFlashButtonVisible)
                findViewById<AppCompatImageView>(R.id.defaultCameraLogoImageView).setVisible(isLogoVisible)
                findViewById<AppCompatImageView>(R.id.button_auto_capture).setVisible(isLogoVisible)
                findViewById<AppCompatImageView>(R.id.button_facing).setVisible(isFacingButtonVisible)
            }
        }
        // Tapping the overlay dismisses it.
        requireView().findViewById<FrameLayout>(R.id.capture_overlay_container).setOnClickListener {
            hideCaptureOverlay()
        }
        requireView().findViewById<AppCompatImageView>(R.id.cancelButton).setOnClickListener {
            callback?.onCancel()
        }
        // The overlay stays visible only while the info button is held: DOWN and MOVE show it, and
        // UP, CANCEL or any other action hide it. Returning true consumes the event, so no click
        // listener fires.
        requireView().findViewById<AppCompatImageView>(R.id.infoButton).setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    requireView().findViewById<AppCompatImageView>(R.id.infoButton).isPressed = true
                    requireView().findViewById<FrameLayout>(R.id.capture_overlay_container)?.show()
                }
                else -> {
                    requireView().findViewById<AppCompatImageView>(R.id.infoButton).isPressed = false
                    hideCaptureOverlay()
                }
            }
            return@setOnTouchListener true
        }
        bindAutoCaptureListener()

        requireView().findViewById<CameraView>(R.id.idCameraView)?.apply {
            // Sets the camera_frame margins to 10% of the camera view size, passing the
            // height-based offset as the first two arguments and the width-based one as the last
            // two. A view of 1080×1920 gives setMargins(192, 192, 108, 108).
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Exits quietly if the fragment's view is already gone when a layout pass
                    // arrives.
                    val cameraView = this@BaseCameraFragment.view?.findViewById<CameraView>(R.id.idCameraView) ?: return
                    val width = cameraView.width
                    val height = cameraView.height
                    val widthOffset = (width * 0.1).toInt()
                    val heightOffset = (height * 0.1).toInt()
                    val cameraFrame = requireView().findViewById<View>(R.id.camera_frame)!!
                    cameraFrame.setMargins(heightOffset, heightOffset, widthOffset, widthOffset)
                    // While the view still measures 0×0 the listener stays registered and tries
                    // again on the next layout pass.
                    if (widthOffset > 0 || heightOffset > 0) {
                        cameraView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * Set callback for listening events of the camera.
     */
    /** The fragment's content view, null before it is created. */
    fun getContentView(): View? = view

    /** Help is offered through the info button. */
    fun setHelpEnabled(enabled: Boolean) {
        // Help is shown through the info button, so this only changes that button's visibility.
        isInfoButtonVisible = enabled
    }

    open fun setCallback(callback: CameraListener) {
        this.callback = callback
    }

    open fun setLogoDescription(contentDescription: String) {
        // Throws IllegalStateException if the view has not been created.
        requireView().findViewById<AppCompatImageView>(R.id.defaultCameraLogoImageView).contentDescription = contentDescription
    }

    open fun showInfoMessage(text: CharSequence, duration: Long) {
        requireView().findViewById<TextView>(R.id.message).text = text
        // The same text goes unparsed into message and HTML-parsed into info_message. The info
        // text and the overlay are both scheduled to hide after the given duration, and a duration
        // of -1 keeps them visible.
        requireView().findViewById<TextView>(R.id.info_message).apply {
            this.text = Html.fromHtml(text.toString())
            this.show()
        }.hideViewAfter(duration)
        requireView().findViewById<FrameLayout>(R.id.capture_overlay_container).apply {
            show()
        }.hideViewAfter(duration)
        messageDuration = duration
        // The title container hides whenever an info message appears, the reverse of showTitle.
        hideMessage()
    }

    open fun showTemplate(templateKey: String, duration: Long) {
        // The container is hidden, emptied, refilled and shown again, so at most one template is
        // inside at a time.
        rootView.findViewById<View>(R.id.container).findViewById<FrameLayout>(R.id.lifecycle_template_container)?.hide()
        this.templateKey = templateKey
        templateDuration = duration
        rootView.findViewById<View>(R.id.container).findViewById<FrameLayout>(R.id.lifecycle_template_container)?.removeAllViews()
        // A key that is not in templates leaves the container empty but still visible.
        templates[templateKey]?.inflate(layoutInflater)?.let {
            rootView.findViewById<View>(R.id.container).findViewById<FrameLayout>(R.id.lifecycle_template_container)?.addView(it)
        }
        rootView.findViewById<View>(R.id.container).findViewById<FrameLayout>(R.id.lifecycle_template_container).show()
    }

    override fun onResume() {
        super.onResume()
        orientationListener.enable()
        // start() is posted and runs after the current main-thread work instead of inside
        // onResume.
        mainHandler.post(deferredStart)
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
        // stop() runs synchronously, unlike start(), so a start still waiting is dropped first.
        mainHandler.removeCallbacks(deferredStart)
        // Removing the posted start first means a pause that comes before it ran does not start
        // the camera after stop().
        stop()
    }

    /**
     * The keys match those read in onCreate and onViewCreated, so restored state overrides the
     * arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("tap_to_focus", tapToFocus)
        outState.putBoolean("info_button_visibility", isInfoButtonVisible)
        outState.putBoolean("cancel_button_visibility", isCancelButtonVisible)
        outState.putBoolean("capture_button_visibility", isCaptureButtonVisible)
        outState.putBoolean("flash_button_visibility", isFlashButtonVisible)
        outState.putBoolean("logo_visibility", isLogoVisible)
        outState.putBoolean("facing_button_visibility", isFacingButtonVisible)
        outState.putInt("image_size", imageSize)
        // Stored under "camera_facing", which this class never reads back.
        outState.putInt("camera_facing", currentFacing)
    }

    private fun View?.hideViewAfter(duration: Long) {
        // A hide still pending from an earlier message is dropped; -1 keeps the view shown
        if (this == null) return
        // The view itself is the token, so only that view's pending hide is cancelled and a newer
        // message is not cut short by an older timer.
        mainHandler.removeCallbacksAndMessages(this)
        if (duration == -1L) return
        // The delayed hide is posted with the view as its token, so the next call can remove it.
        HandlerCompat.postDelayed(mainHandler, {
            this.hide()
        }, this, duration)
    }

    /**
     * Only 0 and 90 rotate the controls. 180 and 270 are just logged, and the controls keep their
     * last angle.
     */
    fun updateRotation(rotation: Float) {
        when (rotation) {
            0f -> {
                rotateControls(0f)
            }
            90f -> {
                rotateControls(90f)
            }
            else -> {
                Log.d(TAG, rotation.toString())
            }
        }
    }

    private fun rotateControls(rotation: Float) {
            // animate().rotation targets an absolute angle, so repeating the same angle leaves the
            // controls where they are.
            requireView().findViewById<AppCompatImageView>(R.id.infoButton).animate().rotation(rotation)
            requireView().findViewById<AppCompatImageView>(R.id.cancelButton).animate().rotation(rotation)
            requireView().findViewById<AppCompatImageView>(R.id.button_flash).animate().rotation(rotation)
            requireView().findViewById<AppCompatImageView>(R.id.button_facing).animate().rotation(rotation)
    }

    /**
     * Initialized in onCreate. onResume and onPause rely on that having happened.
     */
    private lateinit var orientationListener: OrientationEventListener

    private fun bindAutoCaptureListener(){
        requireView().findViewById<AppCompatImageView>(R.id.button_auto_capture).apply {
            // Shows the enabled wording until the frame view reports its first state change.
            contentDescription = getString(R.string.auto_capture) + ": " + getString(R.string.enable)
        }
        rootView.findViewById<ConstraintLayout>(R.id.mainCameraLayout).findViewById<FrameCameraView>(R.id.frameCameraView).let { cameraView ->
            cameraView.onAutoCaptureStateChanged = { isAutoCaptureEnabled ->
                requireView().findViewById<AppCompatImageView>(R.id.button_auto_capture).apply {
                    // Refreshed each time the frame view reports a change in auto-capture state.
                    contentDescription = autoCaptureDescription(isAutoCaptureEnabled)
                }
            }
        }
    }

    private fun autoCaptureDescription(isAutoCaptureEnabled: Boolean) : String {
        // Builds the label as "<auto capture>: <enable>" or "<auto capture>: <disable>" from
        // string resources.
        return getString(R.string.auto_capture) + ": " + getString(if(isAutoCaptureEnabled) R.string.enable else R.string.disable)
    }

}
