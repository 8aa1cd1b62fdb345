// Stand-in for the fotoapparat camera library (not served by any registry).
package io.fotoapparat.capability

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

/** What one camera supports. */
data class Capabilities(
    val flashModes: Set<Flash>,
    val focusModes: Set<FocusMode>,
    val antiBandingModes: Set<AntiBandingMode>,
    val previewFpsRanges: Set<FpsRange>,
    val pictureResolutions: Set<Resolution>,
    val previewResolutions: Set<Resolution>,
    val exposureCompensationRange: IntRange
)
