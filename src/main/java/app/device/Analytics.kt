package app.device

import analytics.SessionInfo
import app.action.NextAction
import app.journey3.Metadata
import app.metadata.MetadataHandler
import metadata.LivenessMetadata

/**
 * Holds the metadata that goes out with the next requests: the stored carrier (sent once with the
 * next upload), the pending one (sent with every upload unless its next action is SKIP) and the
 * current one (sent with a liveness submission).
 */
class Analytics private constructor() {
    class Carrier(val metadata: List<Metadata>?, val nextActionType: NextAction.Type? = null)

    var carrier: Carrier? = null
    var pendingCarrier: Carrier? = null
    var currentCarrier: Carrier? = null

    /** The liveness session's entries go out with the liveness submission. */
    fun register(metadata: LivenessMetadata) {
        currentCarrier = Carrier(metadata.metadata)
    }

    companion object {
        val instance = Analytics()

        /** The capture metadata of the scanner screen that is running. */
        var metadata: MetadataHandler? = null

        /** What the scanner screens record about their sessions. */
        val infos = mutableListOf<SessionInfo>()

        fun addInfo(info: SessionInfo) {
            infos += info
        }
    }
}
