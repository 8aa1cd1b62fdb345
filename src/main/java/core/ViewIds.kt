/*
 * View ids inside the liveness instructions layout, from core's own R: the container, the GIF
 * image, and the instruction and error texts.
 */
package core

object ViewIds {
    val container = R.id.liveness_instructions_container
    val gifImage = R.id.liveness_gif_image
    val instructionsTitle = R.id.liveness_instructions_title
    val instructionsMessage = R.id.liveness_instructions_message
    val errorTitle = R.id.liveness_error_title
    val errorMessage = R.id.liveness_error_message
    val errorRepeatMessage = R.id.liveness_error_repeat_message
}
