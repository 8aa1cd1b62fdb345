// Stand-in for the fotoapparat camera library (not served by any registry): the lens position.
package io.fotoapparat.characteristic

sealed class LensPosition(private val label: String) {
    override fun toString() = label

    /** The back camera. */
    object Back : LensPosition("Back")

    /** An external camera. */
    object External : LensPosition("External")

    /** The front camera. */
    object Front : LensPosition("Front")
}
