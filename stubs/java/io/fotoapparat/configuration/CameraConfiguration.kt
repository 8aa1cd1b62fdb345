// Stand-in for the fotoapparat camera library (not served by any registry): the camera configuration.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off

/** The selectors a camera is configured with; [copy] copies it with some of them replaced. */
data class CameraConfiguration(
    val flashMode: (Iterable<Flash>) -> Flash? = off(),
    val focusMode: (Iterable<FocusMode>) -> FocusMode? = fixed(),
    val frameProcessor: ((Frame) -> Unit)? = null,
    val previewFpsRange: (Iterable<FpsRange>) -> FpsRange? = highestFps(),
    val antiBandingMode: (Iterable<AntiBandingMode>) -> AntiBandingMode? = auto(),
    val previewResolution: (Iterable<Resolution>) -> Resolution? = highestResolution(),
    val pictureResolution: (Iterable<Resolution>) -> Resolution? = highestResolution()
)
