// Stand-in for the fotoapparat camera library (not served by any registry): the camera configuration.
package ec

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

/** The selectors a camera is configured with; [j] copies it with some of them replaced. */
class a_2(
    val flashMode: (Iterable<Flash>) -> Flash? = cd.d_2.c(),
    val focusMode: (Iterable<FocusMode>) -> FocusMode? = cd.e_2.c(),
    val frameProcessor: ((uc.a_2) -> Unit)? = null,
    val previewFpsRange: (Iterable<FpsRange>) -> FpsRange? = cd.h_2.b(),
    val antiBandingMode: (Iterable<AntiBandingMode>) -> AntiBandingMode? = cd.a_2.a(),
    val previewResolution: (Iterable<Resolution>) -> Resolution? = cd.i_2.a(),
    val pictureResolution: (Iterable<Resolution>) -> Resolution? = cd.i_2.a()
) {
    fun j(
        flashMode: (Iterable<Flash>) -> Flash? = this.flashMode,
        focusMode: (Iterable<FocusMode>) -> FocusMode? = this.focusMode
    ) = a_2(flashMode, focusMode, frameProcessor, previewFpsRange, antiBandingMode, previewResolution, pictureResolution)
}
