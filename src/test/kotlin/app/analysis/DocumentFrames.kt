/*
 * Builds synthetic NV21 camera frames for the analyzer tests and pumps the Robolectric main looper
 * while a test waits for an asynchronous result. document draws a frame from scratch, while
 * blurred and withGlare each return an altered copy, so the frame passed in is left intact.
 * awaitMain is how tests wait for callbacks that are posted to the main thread.
 */
package app.analysis

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** NV21 camera frames of a light card with dark text on a dark table. */
object DocumentFrames {
    fun document(width: Int = 720, height: Int = 540, margin: Int = 60): ByteArray {
        // NV21 holds a full luma plane followed by interleaved chroma at a quarter of the
        // resolution, hence width * height * 3 / 2 bytes; a value of 128 leaves the chroma
        // neutral.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            val onCard = x in margin until width - margin && y in margin until height - margin
            // Text bars sit on rows 12..19 of every 30-row band, 40 pixels in from the card's
            // sides, and are cut into dashes 20 pixels wide every 30 pixels.
            val text = onCard && (y - margin) % 30 in 12..19 && x in margin + 40 until width - margin - 40 && x % 30 < 20
            // Only luma is written: 30 for text, 200 for the card and 60 for the table.
            frame[y * width + x] = (if (text) 30 else if (onCard) 200 else 60).toByte()
        }
        return frame
    }

    fun blurred(frame: ByteArray, width: Int = 720, height: Int = 540, radius: Int = 4): ByteArray {
        val out = frame.copyOf()
        // A separable box filter runs horizontally on pass 0 and vertically on pass 1, reading
        // from a snapshot so that each pass sees unchanged values; pixels within radius of the
        // border are never touched.
        repeat(2) { pass ->
            val src = out.copyOf()
            for (y in radius until height - radius) for (x in radius until width - radius) {
                var sum = 0
                for (d in -radius..radius) {
                    // Masking with 0xFF reads the signed byte as 0..255, so 200 stays 200 rather
                    // than -56.
                    sum += src[if (pass == 0) y * width + x + d else (y + d) * width + x].toInt() and 0xFF
                }
                out[y * width + x] = (sum / (2 * radius + 1)).toByte()
            }
        }
        return out
    }

    fun withGlare(frame: ByteArray, width: Int = 720): ByteArray = frame.copyOf().also {
        // With the default 720x540 frame and margin 60, this saturated 120x100 patch lies wholly
        // on the card.
        for (y in 200 until 300) for (x in 300 until 420) it[y * width + x] = 255.toByte()
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun awaitMain(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // A final idle runs tasks posted after the last check; reaching the timeout does not
        // throw, so callers must assert the result themselves.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
