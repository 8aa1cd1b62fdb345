/*
 * Message-only error variant. Data class equality compares just the message.
 */
package com.elvano.idscan.stickman.data

import androidx.annotation.Keep

@Keep
data class SmartCaptureUnknownError(
    override val message: String
) : SmartCaptureError()
