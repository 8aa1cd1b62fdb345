// Stand-in for the fotoapparat camera library (not served by any registry): camera parameter values.
package oc

/** Anti-banding mode. */
sealed class a_2(private val label: String) {
    override fun toString() = label

    object a_3 : a_2("Auto") { @JvmField val h: a_3 = this }
    object b_2 : a_2("50Hz") { @JvmField val h: b_2 = this }
    object c_2 : a_2("60Hz") { @JvmField val h: c_2 = this }
    object d_2 : a_2("None") { @JvmField val h: d_2 = this }
}

/** Flash mode. */
sealed class b_2(private val label: String) {
    override fun toString() = label

    object a_2 : b_2("Auto") { @JvmField val h: a_2 = this }
    object b_3 : b_2("AutoRedEye") { @JvmField val h: b_3 = this }
    object c_2 : b_2("Off") { @JvmField val h: c_2 = this }
    object d_2 : b_2("On") { @JvmField val h: d_2 = this }
    object e_2 : b_2("Torch") { @JvmField val h: e_2 = this }
}

/** Focus mode. */
sealed class c_2(private val label: String) {
    override fun toString() = label

    object a_2 : c_2("Auto") { @JvmField val h: a_2 = this }
    object b_2 : c_2("ContinuousPicture") { @JvmField val h: b_2 = this }
    object e_2 : c_2("Fixed") { @JvmField val h: e_2 = this }
    object f_2 : c_2("Infinity") { @JvmField val h: f_2 = this }
}

/** Preview frames per second, in thousandths. */
data class d_2(val min: Int, val max: Int)

/** Resolution: [h] is the width, [i] the height. */
data class f_2(@JvmField val h: Int, @JvmField val i: Int) {
    val area: Int get() = h * i

    override fun toString() = "${h}x$i"
}

/** How the preview fills its view. */
enum class g_2 { CenterCrop, CenterInside }
