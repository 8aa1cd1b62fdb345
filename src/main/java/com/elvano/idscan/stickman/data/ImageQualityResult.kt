/*
 * Result of one native quality check, with check names split by outcome.
 */
package com.elvano.idscan.stickman.data

import androidx.annotation.Keep

@Keep
data class ImageQualityResult(
    val isGood: Boolean,
    val isDocumentPresent: Boolean,
    val failedChecks: List<String>,
    val successfulChecks: List<String>
)
