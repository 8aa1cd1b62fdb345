package com.wellenix.mjcs.metadata

import android.content.Context
import app.metadata.MetadataHandler

/**
 * The capture metadata of the document scanner screen; it also records whether the user switched
 * to manual capture.
 */
class MjcsMetadata(@Suppress("UNUSED_PARAMETER") context: Context) : MetadataHandler() {
    private var manualCapture = false

    fun setManualCaptureEnabled(enabled: Boolean) {
        manualCapture = enabled
    }

    fun isManualCaptureEnabled(): Boolean = manualCapture
}
