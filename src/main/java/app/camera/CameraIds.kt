/*
 * Groups the camera overlay's Android resource ids by kind into four objects (views, layouts,
 * strings, drawables), so callers refer to them by name. ViewIds, LayoutIds and StringIds share
 * their names with objects in app.common, so a file that needs both sets must import one of them
 * by package or alias.
 */
package app.camera

/** Resource ids of the camera frame views. */
object ViewIds {
    val MOTION_LAYOUT = R.id.motion_layout
    val ID_CONSTRAINT_SET = R.id.id_constraint_set
    val FOTOAPPARAT_CONSTRAINT_SET = R.id.fotoapparat_constraint_set
    /**
     * Holds the id of help_constraint_set, a constraint set, whatever the constant's name says.
     */
    val HELP_TRANSITION = R.id.help_constraint_set
    val ID_TEMPLATE_LAYOUT = R.id.id_template_layout
    val FOTOAPPARAT_LAYOUT = R.id.fotoapparat_layout
    val ID_CAMERA_VIEW = R.id.idCameraView
    val ID_FOCUS_VIEW = R.id.id_focus_view
    val FOTOAPPARAT_CAMERA_VIEW = R.id.fotoapparat_camera_view
    val FOTOAPPARAT_FOCUS_VIEW = R.id.fotoapparat_focus_view
    val FRAME_BACKGROUND = R.id.camera_frame
    val FRAME_CONTAINER = R.id.frame_container
    val FRAME_VIEW_ID = R.id.frame_view
    val MESSAGE_TEXT = R.id.message_text
    val STATUS_ICON = R.id.status_icon
    val STATUS_TEXT = R.id.status_text
    val STATUS_HINT_TEXT = R.id.status_hint_text
    val LOTTIE_HELP_ANIMATION = R.id.lottie_help_animation
    val LOTTIE_ID_ANIMATION = R.id.lottie_id_animation
    val STOP_BUTTON = R.id.stop_button
    val CAPTURE_BUTTON = R.id.captureButton
    val RETRY_BUTTON = R.id.retry_button
    val ID_SWITCH = R.id.id_switch
    val ID_SWITCH_LABEL = R.id.id_switch_label
    val FACE_SWITCH = R.id.face_switch
    val FACE_SWITCH_HINT = R.id.face_switch_hint
    val FACE_SWITCH_LABEL = R.id.face_switch_label
    val HELP_VIEW = R.id.frameCameraHelpView
    /**
     * Same id as HELP_VIEW; either name reaches the same view.
     */
    val frameCameraHelpView = R.id.frameCameraHelpView
    val helpTitle = R.id.helpTitle
    val glareAnimation = R.id.glareAnimation
    val blurAnimation = R.id.blurAnimation
    val resAnimation = R.id.resAnimation
    val glareAnimationButton = R.id.glareAnimationButton
    val blurAnimationButton = R.id.blurAnimationButton
    val resAnimationButton = R.id.resAnimationButton
}

/** Layouts of the camera frame views. */
object LayoutIds {
    /**
     * The overlay's layout; the help view has its own layout on the next line.
     */
    val CAMERA_LAYOUT = R.layout.frame_camera_view
    val frame_camera_help_view = R.layout.frame_camera_help_view
}

/** Texts of the camera frame views. */
object StringIds {
    /**
     * The two texts of the status text, for the on and off states.
     */
    val STATUS_TEXT_ON = R.string.status_text_on
    val STATUS_TEXT_OFF = R.string.status_text_off
    val help_title = R.string.help_title
    val help_title_alternate = R.string.help_title_alternate
}

/** Frame backgrounds and status icons. */
object DrawableIds {
    /**
     * Backgrounds are named after the three FrameViewState values; there are icons only for
     * success and error.
     */
    val DEFAULT_BACKGROUND = R.drawable.frame_default
    val SUCCESS_BACKGROUND = R.drawable.frame_success
    val ERROR_BACKGROUND = R.drawable.frame_error
    val SUCCESS_ICON = R.drawable.ic_status_success
    val ERROR_ICON = R.drawable.ic_status_error
}
