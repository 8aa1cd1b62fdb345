// Stand-in for the fotoapparat camera library (not served by any registry): the lens position.
package cc

sealed class c_2(private val label: String) {
    override fun toString() = label

    /** The back camera. */
    object a_2 : c_2("Back") {
        @JvmField val a: a_2 = this
    }

    /** An external camera. */
    object b_2 : c_2("External") {
        @JvmField val a: b_2 = this
    }

    /** The front camera. */
    object c_3 : c_2("Front") {
        @JvmField val a: c_3 = this
    }
}
