/*
 * View ids inside the liveness layout; the object shares its name with app.camera.ViewIds, so
 * imports must choose by package.
 */
package app.common

import app.R

object ViewIds {
    val livenessMotionLayout = R.id.liveness_motion_layout
    val livenessFaceOutline = R.id.liveness_face_outline
    val livenessArrow = R.id.liveness_arrow
    val livenessInstructions = R.id.liveness_instructions
    val livenessInfoPanel = R.id.liveness_info_panel
    val livenessCancelButton = R.id.liveness_cancel_button
    val livenessProceedButton = R.id.liveness_proceed_button
    val livenessProgressBar = R.id.liveness_progress_bar
}
