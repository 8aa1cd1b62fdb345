/*
 * Drives a camera capture screen built on MotionLayout. It inflates its layout, wires the help,
 * stop and capture buttons and two linked switches, and swaps between two camera and focus view
 * pairs according to template. Every child lookup goes through findCachedView, so all methods
 * share viewCache. Assigning template rebinds activeCameraView and activeFocusView and toggles the
 * two template layouts, while onFrameViewChanged swaps the result overlay and background. Toggling
 * either switch quietly mirrors the other and reports manual and auto capture through two
 * callbacks; the id Lottie animation reloads animationResId whenever it ends or is cancelled.
 */
package com.wellenix.cameracontroller.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.res.ResourcesCompat
import app.animation.CaptureMode as AnimationState
import app.animation.FrameViewState
import animation.resetAnimation
import camera.AnimationIds
import app.camera.CameraFrameInteraction
import app.camera.DrawableIds
import app.camera.LayoutIds
import app.camera.StringIds
import app.camera.ViewIds
import com.airbnb.lottie.LottieAnimationView
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class FrameCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : MotionLayout(context, attrs, defStyle), CameraFrameInteraction {

     /**
      * Assigning only repaints the frame background through setFrame. It leaves the overlay, icons
      * and labels alone, which onFrameViewChanged handles.
      */
     var frameViewState: FrameViewState = FrameViewState.DEFAULT
        set(value) {
            field = value
            setFrame(value)
        }

    /**
     * The initial value does not run the setter, so until template is assigned the active views
     * are the FOTOAPPARAT pair bound in init. Any value other than "id_template", null included,
     * selects that pair.
     */
    var template: String? = "id_template"
        set(value) {
            field = value
            applyTemplate()
        }


    /**
     * Replaced by applyTemplate. Only views bound through bindActiveCameraView get a start
     * callback; the instance bound in init gets none.
     */
    lateinit var activeCameraView: CameraView
        private set

    lateinit var activeFocusView: FocusView
        private set

    private var currentFrameView: View? = null

    /**
     * Receives true when manual capture is turned on. In both switch handlers the auto callback
     * receives the opposite value.
     */
    private var onManualCaptureStateChanged: (Boolean) -> Unit = { }
    internal var onAutoCaptureStateChanged: (Boolean) -> Unit = { }

    private var animationStarted = false

    /**
     * The Lottie resource the id animation loads next. setHelpMode changes it, and
     * idAnimationListener applies it after each run.
     */
    private var animationResId = AnimationIds.TITLE_ANIMATION

  /**
   * Maps a view id to the child found for it. Nothing here removes entries, and failed lookups are
   * not stored.
   */
  val viewCache = mutableMapOf<Int, View>()

    /**
     * Read when a camera view is bound, so it must be set before template is assigned. Later
     * reassignments do not reach a view that is already bound.
     */
    var onCameraViewReady: (() -> Unit)? = null

    /**
     * Hides the id animation after each run and reloads animationResId, so a mode change made
     * while it was playing takes effect on the next play. Cancel also rewinds to frame 0 and
     * progress 0 before reloading.
     */
    private val idAnimationListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.setAnimation(animationResId)
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {
            val lottieIdAnimation = findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!
            lottieIdAnimation.frame = 0
            lottieIdAnimation.progress = 0f
            lottieIdAnimation.setAnimation(animationResId)
            lottieIdAnimation.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    init {
        // The layout must be inflated first, since every lookup below goes through findViewById
        // and would otherwise find nothing and throw on !!.
        LayoutInflater.from(context).inflate(LayoutIds.CAMERA_LAYOUT, this)
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.setOnClickListener {
            onHelpClick(it)
        }

        // Restricts help playback to frames 30 through 135, the same range setHelpAnimationPlaying
        // restores when playing.
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.setMinAndMaxFrame(30, 135)
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.addAnimatorListener(idAnimationListener)

        findCachedView<Button>(ViewIds.STOP_BUTTON)!!.setOnClickListener {
            onStopClick(it)
        }
        findCachedView<SilentSwitch>(ViewIds.ID_SWITCH)!!.setOnCheckedChangeListener { switchButton, isChecked ->
            onIdSwitchChanged(switchButton, isChecked)
        }
        findCachedView<SilentSwitch>(ViewIds.FACE_SWITCH)!!.setOnCheckedChangeListener { switchButton, isChecked ->
            onFaceSwitchChanged(switchButton, isChecked)
        }


        // The initial binding uses the FOTOAPPARAT pair whatever template holds and bypasses
        // bindActiveCameraView, so no start callback is set here.
        activeCameraView = findCachedView(ViewIds.FOTOAPPARAT_CAMERA_VIEW)!!
        activeFocusView = findCachedView(ViewIds.FOTOAPPARAT_FOCUS_VIEW)!!
    }

    /**
     * Example: "id_template" binds ID_CAMERA_VIEW and ID_FOCUS_VIEW and shows ID_TEMPLATE_LAYOUT;
     * any other value or null binds the FOTOAPPARAT pair and shows FOTOAPPARAT_LAYOUT. The camera
     * view goes through bindActiveCameraView so it picks up onCameraViewReady.
     */
    private fun applyTemplate() {
        val isIdTemplate = template == "id_template"

        val newCameraViewId = if (isIdTemplate) {
            ViewIds.ID_CAMERA_VIEW
        } else {
            ViewIds.FOTOAPPARAT_CAMERA_VIEW
        }
        val newCameraView = findCachedView<CameraView>(newCameraViewId)!!
        bindActiveCameraView(newCameraView)

        val newFocusViewId = if (isIdTemplate) {
            ViewIds.ID_FOCUS_VIEW
        } else {
            ViewIds.FOTOAPPARAT_FOCUS_VIEW
        }
        activeFocusView = findCachedView(newFocusViewId)!!
        setUpView(isIdTemplate)
    }

    private fun setUpView(isIdTemplate: Boolean) {
        // Sets the constraint-set visibility mode first, then shows one template layout and hides
        // the other as GONE.
        setVisibilityMode(1)
        findCachedView<View>(ViewIds.ID_TEMPLATE_LAYOUT)!!.visibility = if (isIdTemplate) View.VISIBLE else View.GONE
        findCachedView<View>(ViewIds.FOTOAPPARAT_LAYOUT)!!.visibility = if (isIdTemplate) View.GONE else View.VISIBLE
    }

    // Applies the visibility mode to both template layouts in both constraint sets
    private fun setVisibilityMode(visibilityMode: Int) {
        findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.getConstraintSet(ViewIds.ID_CONSTRAINT_SET).setVisibilityMode(ViewIds.ID_TEMPLATE_LAYOUT, visibilityMode)
        findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.getConstraintSet(ViewIds.ID_CONSTRAINT_SET).setVisibilityMode(ViewIds.FOTOAPPARAT_LAYOUT, visibilityMode)
        findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.getConstraintSet(ViewIds.FOTOAPPARAT_CONSTRAINT_SET).setVisibilityMode(ViewIds.FOTOAPPARAT_LAYOUT, visibilityMode)
        findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.getConstraintSet(ViewIds.FOTOAPPARAT_CONSTRAINT_SET).setVisibilityMode(ViewIds.ID_TEMPLATE_LAYOUT, visibilityMode)
    }

    // Looks up a child view once and caches it by id
    inline fun <reified T : View> View.findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById<T>(id) ?: return null } as T
    }

    /**
     * The id template returns the motion layout to its start state, and any other template goes to
     * the FOTOAPPARAT constraint set. The help view is then marked complete and stopped, the
     * reverse of showHelp.
     */
    fun stopAnimations() {
        if (template == "id_template") {
            findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.transitionToStart()
        } else   findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.transitionToState(ViewIds.FOTOAPPARAT_CONSTRAINT_SET)

        findCachedView<FrameCameraHelpView>(ViewIds.HELP_VIEW)!!.animationAutoPlayComplete = true
        findCachedView<FrameCameraHelpView>(ViewIds.HELP_VIEW)!!.animationState = AnimationState.STOP
    }

    override fun setStatusText(status: Boolean) {
        updateStatusText(status)
    }

    /**
     * Removes any overlay added by a previous call first, so the container holds at most one view
     * from this method. DEFAULT adds nothing and leaves currentFrameView null; SUCCESS and ERROR
     * add newView under FRAME_VIEW_ID.
     */
    override fun onFrameViewChanged(newView: View?, state: FrameViewState) {
        currentFrameView?.let {
            findCachedView<FrameLayout>(ViewIds.FRAME_CONTAINER)!!.removeView(it)
        }

        currentFrameView = null

        when (state) {
            FrameViewState.DEFAULT -> {
                findCachedView<TextView>(ViewIds.MESSAGE_TEXT)!!.visibility = View.VISIBLE
                findCachedView<ImageView>(ViewIds.STATUS_ICON)!!.visibility = View.GONE
                findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.STATUS_HINT_TEXT)!!.visibility = View.VISIBLE
            }

            FrameViewState.SUCCESS -> {
                currentFrameView = newView
                currentFrameView?.id = ViewIds.FRAME_VIEW_ID
                findCachedView<FrameLayout>(ViewIds.FRAME_CONTAINER)!!.addView(newView)
                findCachedView<TextView>(ViewIds.MESSAGE_TEXT)!!.visibility = View.GONE
                findCachedView<ImageView>(ViewIds.STATUS_ICON)!!.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.SUCCESS_ICON, null))
                findCachedView<ImageView>(ViewIds.STATUS_ICON)!!.visibility = View.VISIBLE
                findCachedView<TextView>(ViewIds.FACE_SWITCH_HINT)!!.visibility = View.INVISIBLE
                findCachedView<TextView>(ViewIds.FACE_SWITCH_LABEL)!!.visibility = View.GONE
                findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.visibility = View.GONE
                findCachedView<TextView>(ViewIds.STATUS_HINT_TEXT)!!.visibility = View.GONE
                findCachedView<Button>(ViewIds.CAPTURE_BUTTON)!!.visibility = View.GONE
            }

            // ERROR changes only the message and icon, so the switches, help animation and capture
            // button keep whatever state earlier calls left.
            FrameViewState.ERROR -> {
                currentFrameView = newView
                currentFrameView?.id = ViewIds.FRAME_VIEW_ID
                findCachedView<FrameLayout>(ViewIds.FRAME_CONTAINER)!!.addView(newView)
                findCachedView<TextView>(ViewIds.MESSAGE_TEXT)!!.visibility = View.GONE
                findCachedView<ImageView>(ViewIds.STATUS_ICON)!!.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.ERROR_ICON, null))
                findCachedView<ImageView>(ViewIds.STATUS_ICON)!!.visibility = View.VISIBLE
            }
        }

        // Calls setFrame directly, so the frameViewState property keeps its previous value.
        setFrame(state)
    }


    /**
     * The parameter is nullable only so that a null state leaves the background as it is.
     */
    private fun setFrame(frameViewState: FrameViewState?) {
        when (frameViewState) {
            FrameViewState.SUCCESS -> findCachedView<View>(ViewIds.FRAME_BACKGROUND)!!.setBackgroundResource(DrawableIds.SUCCESS_BACKGROUND)
            FrameViewState.ERROR -> findCachedView<View>(ViewIds.FRAME_BACKGROUND)!!.setBackgroundResource(DrawableIds.ERROR_BACKGROUND)
            FrameViewState.DEFAULT -> findCachedView<View>(ViewIds.FRAME_BACKGROUND)!!.setBackgroundResource(DrawableIds.DEFAULT_BACKGROUND)
            null -> return
        }
    }

    private fun onHelpClick(view: View?) {
        showHelp()
    }

    private fun onStopClick(view: View?) {
        stopAnimations()
    }

    /**
     * Mirrors onto the face switch with setQuietCheck so that its listener does not fire back into
     * this one. Example: checking shows the capture button, sends true to the manual callback and
     * false to the auto callback, and sets the off status text.
     */
    private fun onIdSwitchChanged(switchButton: CompoundButton?, isChecked: Boolean) {
        findCachedView<Button>(ViewIds.CAPTURE_BUTTON)!!.visibility = if (isChecked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        findCachedView<SilentSwitch>(ViewIds.FACE_SWITCH)!!.setQuietCheck(isChecked)
        onManualCaptureStateChanged(isChecked)
        onAutoCaptureStateChanged(!isChecked)
        updateStatusText(!isChecked)
    }

    /**
     * Same mirroring as onIdSwitchChanged, applied to the id switch, plus stopAnimations to end
     * any help sequence.
     */
    private fun onFaceSwitchChanged(switchButton: CompoundButton?, isChecked: Boolean) {
        findCachedView<SilentSwitch>(ViewIds.ID_SWITCH)!!.setQuietCheck(isChecked)
        findCachedView<Button>(ViewIds.CAPTURE_BUTTON)!!.visibility = if (isChecked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        stopAnimations()
        onManualCaptureStateChanged(isChecked)
        onAutoCaptureStateChanged(!isChecked)
        updateStatusText(!isChecked)
    }

    /**
     * True means automatic capture here, since both switch handlers pass the negated checked
     * state.
     */
    private fun updateStatusText(enabled: Boolean) {
        findCachedView<TextView>(ViewIds.STATUS_TEXT)!!.setText(
            if (enabled)
                StringIds.STATUS_TEXT_ON
            else
                StringIds.STATUS_TEXT_OFF)
    }

    /**
     * Moves the motion layout to HELP_TRANSITION and sets the help view to play continuously;
     * stopAnimations undoes both flags.
     */
    private fun showHelp() {
        findCachedView<MotionLayout>(ViewIds.MOTION_LAYOUT)!!.transitionToState(ViewIds.HELP_TRANSITION)
        findCachedView<FrameCameraHelpView>(ViewIds.HELP_VIEW)!!.animationAutoPlayComplete = false
        findCachedView<FrameCameraHelpView>(ViewIds.HELP_VIEW)!!.animationState = AnimationState.CONTINUOUS
    }

    /**
     * Passes onCameraViewReady by its current value, null included.
     */
    private fun bindActiveCameraView(cameraView: CameraView) {
        activeCameraView = cameraView
        cameraView.setStartCallback(onCameraViewReady)
    }

    /**
     * A null isChecked keeps the current state. A non-null value goes through the normal setter,
     * so if it differs the switch listener runs, mirrors the other switch and fires both capture
     * callbacks.
     */
    override fun setFaceSwitchState(visible: Boolean, isChecked: Boolean?) {
        isChecked?.let { findCachedView<SilentSwitch>(ViewIds.ID_SWITCH)!!.isChecked = it }
        findCachedView<SilentSwitch>(ViewIds.ID_SWITCH)!!.visibility = if (visible)  View.VISIBLE  else View.GONE
        findCachedView<TextView>(ViewIds.ID_SWITCH_LABEL)!!.visibility = if (visible)  View.VISIBLE else View.GONE
    }

    /**
     * Same contract as setFaceSwitchState. The hint uses INVISIBLE so it keeps its space when
     * hidden, while the switch and label use GONE.
     */
    override fun setIdSwitchState(visible: Boolean, isChecked: Boolean?) {
        isChecked?.let { findCachedView<SilentSwitch>(ViewIds.FACE_SWITCH)!!.isChecked = it }
        findCachedView<SilentSwitch>(ViewIds.FACE_SWITCH)!!.visibility =  if (visible) View.VISIBLE else View.GONE
        findCachedView<TextView>(ViewIds.FACE_SWITCH_HINT)!!.visibility =  if (visible) View.VISIBLE else View.INVISIBLE
        findCachedView<TextView>(ViewIds.FACE_SWITCH_LABEL)!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Starts playback only if it is not already running, but makes the view visible either way.
     * The lookup by the same id returns the same cached object whatever type is asked for.
     */
    override fun startIdAnimation() {
        val lottieIdAnimation = findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!
        if (!lottieIdAnimation.isAnimating) {
            lottieIdAnimation.playAnimation()
            animationStarted = true
        }
        findCachedView<View>(ViewIds.LOTTIE_ID_ANIMATION)!!.visibility = View.VISIBLE
    }


    /**
     * Playing runs frames 30 to 135 with three repeats. Stopping collapses the range to frame 0
     * with no repeats before resetting.
     */
    override fun setHelpAnimationPlaying(play: Boolean) {
        if (play) {
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.repeatCount = 3
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.setMinAndMaxFrame(30, 135)
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.playAnimation()
        } else {
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.repeatCount = 0
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.setMinAndMaxFrame(0, 0)
            findCachedView<LottieAnimationView>(ViewIds.LOTTIE_HELP_ANIMATION)!!.resetAnimation()
        }
    }

    fun reloadIdAnimation() {
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.setAnimation(animationResId)
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.addAnimatorListener(idAnimationListener)
    }


    fun resetIdAnimation() {
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.resetAnimation()

    }


    /**
     * Example: helpMode true picks TITLE_ANIMATION. If the id animation is idle, it is loaded and
     * started at once; if it is playing, only animationResId changes, and idAnimationListener
     * loads it when the run ends or is cancelled.
     */
    override fun setHelpMode(helpMode: Boolean) {
        findCachedView<FrameCameraHelpView>(ViewIds.HELP_VIEW)!!.setHelpTitle(helpMode)

        animationResId = if (helpMode) {
            AnimationIds.TITLE_ANIMATION

        } else {
            AnimationIds.DEFAULT_ANIMATION
        }

        val lottieIdAnimation = findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!
        if (!lottieIdAnimation.isAnimating) {
            lottieIdAnimation.setAnimation(animationResId)
            startIdAnimation()
        }
    }

    /**
     * Adds to the existing listeners rather than replacing them, so idAnimationListener keeps
     * running alongside the given one.
     */
    override fun setIdAnimationListener(listener: Animator.AnimatorListener) {
        findCachedView<LottieAnimationView>(ViewIds.LOTTIE_ID_ANIMATION)!!.addAnimatorListener(listener)
    }

    /**
     * Only the manual callback can be set through the interface; onAutoCaptureStateChanged is
     * assigned directly from within the module.
     */
    override fun setManualCaptureStateChangeAction(action: (Boolean) -> Unit) {
        onManualCaptureStateChanged = action
    }


    /**
     * Takes a plain function, so it is a separate overload from View.setOnClickListener and sets
     * no listener on this view itself. The capture and retry buttons both run the same block.
     */
    fun setOnClickListener(block: () -> Unit) {
        findCachedView<Button>(ViewIds.CAPTURE_BUTTON)!!.setOnClickListener {
            block()
        }
        findCachedView<Button>(ViewIds.RETRY_BUTTON)!!.setOnClickListener {
            block()
        }

    }
}
