/*
 * Gson serializes it as a JSON object with JourneyId and Reason fields.
 */
package model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SkipNfcRequest(
    @Expose @SerializedName("JourneyId") val journeyId: String,
    @Expose @SerializedName("Reason") val reason: String
)
