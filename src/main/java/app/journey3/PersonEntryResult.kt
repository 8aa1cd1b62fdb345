/*
 * Holds one person entry response as mapped by Gson, with each annotated property bound to a
 * capitalized JSON key. The derived properties are not stored but recomputed on every read from
 * entryData and requiredAction. Quality checks come from four entryData keys. Both action
 * properties go through RequiredActionParser, which sets the attempt and retry flags from the
 * action's suffix, and the triple scan reason depends on the parsed required action.
 * passiveLivenessError has no @Expose, so a Gson set to require @Expose skips it.
 */
package app.journey3

import app.action.NextAction
import app.action.QualityChecks
import app.liveness2.PassiveLivenessError
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import verification.payload.VerificationResult

/**
 * Represents the result of a person entry.
 */
data class PersonEntryResult(
    @SerializedName("CurrentResult")
    @Expose
    var currentResult: String? = null,

    @SerializedName("EntryData")
    @Expose
    var entryData: Map<String, String>? = null,

    @SerializedName("EntryDateTime")
    @Expose
    var entryDateTime: String? = null,

    @SerializedName("EntryImages")
    @Expose
    var entryImages: List<Any>? = null,

    @SerializedName("HasError")
    @Expose
    var hasError: Boolean = false,

    @SerializedName("IsFinished")
    @Expose
    var isFinished: Boolean = false,

    /**
     * Represents the "Required Action" of the journey, such as the next thing to do
     * (browse for frontside, take a selfie, etc).
     */
    @SerializedName("RequiredAction")
    @Expose
    var requiredAction: String = "UNKNOWN",

    @SerializedName("ResultDetails")
    @Expose
    var resultDetails: List<String>? = null,

    @SerializedName("PersonEntryId")
    @Expose
    var personEntryId: String? = null,

    @SerializedName("HighLevelResult")
    @Expose
    var highLevelResult: String? = null,

    var passiveLivenessError: PassiveLivenessError = PassiveLivenessError.UNKNOWN
) : BaseResponse() {
    /**
     * Each read builds a new QualityChecks. If entryData is null or a key is absent, parseCheck is
     * given null for that check.
     */
    val qualityChecks: QualityChecks
        get() {
            return QualityChecks(
                qcGlare = QualityChecks.CheckResult.parseCheck(entryData?.get("QualityChecks.GlareCheck")),
                qcBlur = QualityChecks.CheckResult.parseCheck(entryData?.get("QualityChecks.BlurCheck")),
                qcLowResolution = QualityChecks.CheckResult.parseCheck(entryData?.get("QualityChecks.LowResolutionCheck")),
                qcFullDocumentInView = QualityChecks.CheckResult.parseCheck(entryData?.get("QualityChecks.FullDocumentInViewCheck"))
            )
        }

    /**
     * An absent entry falls back to "NONE", which parses to NextAction.Finish.
     * "BACKSIDE:SECONDSCAN" would instead give Back with isRetry true.
     */
    val nextRequiredAction: NextAction
        get() {
            val nextRequiredAction = this.entryData?.get("NextRequiredAction") ?: "NONE"
            return RequiredActionParser.parseRequiredAction(nextRequiredAction)
        }

    /**
     * With the default "UNKNOWN", this reaches the parser's else branch and gives
     * NextAction.Unknown as a first attempt.
     */
    val requiredActionType: NextAction
        get() = RequiredActionParser.parseRequiredAction(this.requiredAction)

    // No triple scan reason is reported for liveness, passive liveness or NFC actions.
    val tripleScanReason: VerificationResult?
        get() = when (requiredActionType) {
            NextAction.Liveness, NextAction.PassiveLiveness, NextAction.Nfc -> null
            else -> parseTripleScanReason()
        }

    private fun parseTripleScanReason(): VerificationResult? {
        val tripleScanReason = entryData?.get("TripleScanReason")
        return VerificationResult.fromLabelOrUnknown(tripleScanReason)
    }

    /**
     * Only five fields appear, each on its own line. entryData and the derived values are left
     * out.
     */
    override fun toString(): String {
        return "PersonEntryId: $personEntryId\n" +
            "CurrentResult: $currentResult\n" +
            "RequiredAction: $requiredAction\n" +
            "IsFinished: $isFinished\n" +
            "HasError: $hasError\n"
    }
}
