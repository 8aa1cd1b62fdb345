package metadata

import android.os.SystemClock
import app.action.NextAction
import app.journey3.Metadata

/**
 * What a liveness session records for the server: the frames it saw and how long it ran. The
 * entries are added when the session stops.
 */
class LivenessMetadata {
    val metadata = mutableListOf<Metadata>()
    private var frames = 0
    private var started = 0L
    private var running = false

    @Synchronized
    fun startSession() {
        metadata.clear()
        frames = 0
        running = true
    }

    @Synchronized
    fun startTimer() {
        started = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun recordFrame() {
        if (running) frames++
    }

    @Synchronized
    fun stopSession() {
        if (!running) return
        running = false
        metadata.add(Metadata("LivenessFrames", frames.toString(), NextAction.Liveness, Metadata.MetadataType.SIMPLE))
        metadata.add(
            Metadata("LivenessDuration", (SystemClock.elapsedRealtime() - started).toString(), NextAction.Liveness, Metadata.MetadataType.SIMPLE)
        )
    }
}
