/*
 * Scan result read from JSON by Gson, holding the journey id, final result, per-action details,
 * checksum, failure reason and metadata. The failure reason is stored as an Int matching a
 * FailureReason code, not as the enum itself.
 */
package app.journey3

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream
import java.util.Objects

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and fields
 * missing from the JSON keep these defaults.
 */
class ScanResult constructor(
    @SerializedName("JourneyId") @Expose var journeyId: String? = null,
    @SerializedName("FinalResult") @Expose var finalResult: Int = 0,
    @SerializedName("ActionDetails") @Expose var actionDetails: List<ActionDetail>? = null,
    @SerializedName("checksum") @Expose var checksum: String = "",
    @SerializedName("FailureReasonResult") @Expose var failureReason: Int = FailureReason.NONE.code,
    @SerializedName("Metadata") @Expose var metadata: List<Metadata>? = null
) {
    enum class FailureReason(val code: Int, val label: String) {
        @SerializedName("None") NONE (0, "None"),
        @SerializedName("ActionTimeOut") ACTION_TIMEOUT (1, "ActionTimeOut"),
        @SerializedName("BadActions") BAD_ACTIONS (2, "BadActions"),
        @SerializedName("JumpsDetected") JUMPS_DETECTED (3, "JumpsDetected"),
        @SerializedName("FailedExpressions") FAILED_EXPRESSIONS (4, "FailedExpressions")
    }

    /**
     * imageBytes has neither Expose nor SerializedName, so Gson skips it when it handles only
     * exposed fields. setImageFromBitmap fills only imageBytes and leaves the Base64 image string
     * as it was.
     */
    class ActionDetail constructor(
        @SerializedName("Image") @Expose var image: String? = null,
        @SerializedName("Action") @Expose var action: Int = 0,
        @SerializedName("Result") @Expose var result: Int = 0,
        var imageBytes: ByteArray = ByteArray(0)
    ) {
        fun setImageFromBitmap(bitmap: Bitmap, quality: Int) {
            Objects.requireNonNull(bitmap)
            val baoStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baoStream)
            this.imageBytes = baoStream.toByteArray()
        }
    }
}
