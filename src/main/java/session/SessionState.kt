package session

import app.device.Analytics
import app.metadata.MetadataHandler

/**
 * The capture metadata of the journey's document session, handed to the next upload.
 */
object SessionState {
    var metadata: MetadataHandler? = null
        private set

    /** Replaces the session's metadata; null ends the session. */
    fun update(metadata: MetadataHandler?) {
        this.metadata = metadata
        if (metadata == null) {
            Analytics.instance.carrier = null
        }
    }

    /** The next upload carries [metadata]'s entries. */
    fun attachMetadata(metadata: MetadataHandler) {
        this.metadata = metadata
        Analytics.instance.carrier = Analytics.Carrier(metadata.entries())
    }
}
