// Stand-in for the fotoapparat camera library (not served by any registry).
package ic

/** What one camera supports. */
data class Capabilities(
    val flashModes: Set<oc.b_2>,
    val focusModes: Set<oc.c_2>,
    val antiBandingModes: Set<oc.a_2>,
    val previewFpsRanges: Set<oc.d_2>,
    val pictureResolutions: Set<oc.f_2>,
    val previewResolutions: Set<oc.f_2>,
    val exposureCompensationRange: IntRange
)
