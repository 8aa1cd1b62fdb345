/*
 * Gson request body carrying a journey id and Base64 input under JourneyId and Base64Input.
 */
package app.liveness2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RequestPassiveLiveness(
    @Expose @SerializedName("JourneyId") val journeyId: String,
    @Expose @SerializedName("Base64Input") val base64Input: String
)
