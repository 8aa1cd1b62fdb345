/*
 * Gson model of a passive liveness reply whose apply copies the error flag and a mapped error code
 * onto the embedded workflow and returns it.
 */
package app.liveness2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.journey3.PersonEntryResult

data class ResponsePassiveLiveness(
    @Expose @SerializedName("ErrorCode") var errorCode: String? = null,
    @Expose @SerializedName("HasError") var hasError: Boolean? = null,
    @Expose @SerializedName("NextAction") var nextAction: String? = null,
    @Expose @SerializedName("RetryNumber") var retryNumber: Int? = null,
    @Expose @SerializedName("Workflow") var workflow: PersonEntryResult? = null
) {
    /**
     * Returns null when workflow is null; null fields leave the workflow's values as they were.
     */
    fun apply(): PersonEntryResult? {
        val workflow = workflow
        hasError?.also { workflow?.hasError = it }
        errorCode?.also {
            // A code matching no PassiveLivenessError value maps to UNKNOWN.
            workflow?.passiveLivenessError = PassiveLivenessError.values().find { error ->
                error.code == it
            } ?: PassiveLivenessError.UNKNOWN
        }
        return workflow
    }
}
