// Stand-in for the fotoapparat camera library (not served by any registry): the camera configuration.
package ec

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off

/** The selectors a camera is configured with; [j] copies it with some of them replaced. */
class a_2(
    val flashMode: (Iterable<Flash>) -> Flash? = off(),
    val focusMode: (Iterable<FocusMode>) -> FocusMode? = fixed(),
    val frameProcessor: ((uc.a_2) -> Unit)? = null,
    val previewFpsRange: (Iterable<FpsRange>) -> FpsRange? = highestFps(),
    val antiBandingMode: (Iterable<AntiBandingMode>) -> AntiBandingMode? = auto(),
    val previewResolution: (Iterable<Resolution>) -> Resolution? = highestResolution(),
    val pictureResolution: (Iterable<Resolution>) -> Resolution? = highestResolution()
) {
    fun j(
        flashMode: (Iterable<Flash>) -> Flash? = this.flashMode,
        focusMode: (Iterable<FocusMode>) -> FocusMode? = this.focusMode
    ) = a_2(flashMode, focusMode, frameProcessor, previewFpsRange, antiBandingMode, previewResolution, pictureResolution)
}
