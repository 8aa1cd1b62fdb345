// Stand-in for the fotoapparat camera library (not served by any registry): the camera configuration.
package ec

/** The selectors a camera is configured with; [j] copies it with some of them replaced. */
class a_2(
    val flashMode: (Iterable<oc.b_2>) -> oc.b_2? = cd.d_2.c(),
    val focusMode: (Iterable<oc.c_2>) -> oc.c_2? = cd.e_2.c(),
    val frameProcessor: ((uc.a_2) -> Unit)? = null,
    val previewFpsRange: (Iterable<oc.d_2>) -> oc.d_2? = cd.h_2.b(),
    val antiBandingMode: (Iterable<oc.a_2>) -> oc.a_2? = cd.a_2.a(),
    val previewResolution: (Iterable<oc.f_2>) -> oc.f_2? = cd.i_2.a(),
    val pictureResolution: (Iterable<oc.f_2>) -> oc.f_2? = cd.i_2.a()
) {
    fun j(
        flashMode: (Iterable<oc.b_2>) -> oc.b_2? = this.flashMode,
        focusMode: (Iterable<oc.c_2>) -> oc.c_2? = this.focusMode
    ) = a_2(flashMode, focusMode, frameProcessor, previewFpsRange, antiBandingMode, previewResolution, pictureResolution)
}
