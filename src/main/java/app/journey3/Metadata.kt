/*
 * Entry with a name, value, step and type, carried in scan requests and results. As a data class
 * it is compared on all four fields.
 */
package app.journey3

import app.action.NextAction
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Metadata constructor(
    @SerializedName("Name") @Expose var name: String,
    @SerializedName("Value") @Expose var value: String,
    @SerializedName("Step") @Expose var step: NextAction,
    @SerializedName("Type") @Expose var type: MetadataType
) {
    enum class MetadataType(val label: String) {
        SIMPLE("Simple"), COMPLEX("Complex");

        companion object {
            /**
             * Only the exact text Complex gives COMPLEX; null, any other text, and other casings
             * such as complex all give SIMPLE.
             */
            fun fromLabel(label: String?): MetadataType {
                return if (label == "Complex") {
                    COMPLEX
                } else {
                    SIMPLE
                }
            }
        }
    }
}
