/*
 * Names the liveness instructions layout id, taken from the core package's own R.
 */
package core

object LayoutIds {
    val livenessInstructionsView = R.layout.liveness_instructions_view
}
