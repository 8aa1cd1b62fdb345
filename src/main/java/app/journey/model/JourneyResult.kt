/*
 * Holds the outcome of a journey as read from JSON by Gson, where the `@Expose` fields are mapped
 * under the given `SerializedName` keys. It travels between Android components as a `Parcelable`.
 * Callers can read the public properties but can change none of them. The details, additional data
 * and steps are private, and the details are read only through `parseHighLevelResultDetails`.
 * `writeToParcel` and the private parcel constructor must keep the same field order, because a
 * `Parcel` reads values back by position. `CREATOR` builds instances through that constructor.
 */
package app.journey.model

import android.os.Parcel
import android.os.Parcelable
import app.journey.EnterpriseJourneyStep
import app.journey.ProcessedDocument
import app.journey3.KeyValueEntry
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import verification.payload.VerificationResult

/**
 * Every parameter defaults to null, which lets the parcel constructor call `this()` and then fill
 * each field itself.
 */
class JourneyResult(
    initiatedDateTime: String? = null,
    journeyId: String? = null,
    highLevelResult: String? = null,
    highLevelResultDetails: List<String>? = null,
    additionalData: List<KeyValueEntry>? = null,
    referenceNumber: String? = null,
    journeySteps: List<EnterpriseJourneyStep>? = null,
    processedDocuments: List<ProcessedDocument>? = null
) : Parcelable {
    @SerializedName("InitiatedDateTime")
    @Expose
    public var initiatedDateTime: String? = initiatedDateTime
        private set

    @SerializedName("JourneyId")
    @Expose
    public var journeyId: String? = journeyId
        private set

    @SerializedName("HighLevelResult")
    @Expose
    public var highLevelResult: String? = highLevelResult
        private set

    @SerializedName("HighLevelResultDetails")
    @Expose
    private var highLevelResultDetails: List<String>? = highLevelResultDetails

    @SerializedName("AdditionalData")
    @Expose
    private var additionalData: List<KeyValueEntry>? = additionalData

    @SerializedName("ReferenceNumber")
    @Expose
    public var referenceNumber: String? = referenceNumber
        private set

    @SerializedName("JourneySteps")
    @Expose
    private var journeySteps: List<EnterpriseJourneyStep>? = journeySteps

    @SerializedName("ProcessedDocuments")
    @Expose
    public var processedDocuments: List<ProcessedDocument>? = processedDocuments
        private set

    public fun parseHighLevelResult(): VerificationResult {
        return VerificationResult.fromLabelOrUnknown(highLevelResult)
    }

    /**
     * Returns an empty map when the details list is null. A later line with the same key replaces
     * the earlier value.
     */
    public fun parseHighLevelResultDetails(): Map<String, String> {
        val highLevelResultDetailsMap: MutableMap<String, String> = HashMap()

        if (highLevelResultDetails != null) {
            for (line: String in highLevelResultDetails!!) {
                // Kotlin's split keeps trailing empty pieces, so `dropLastWhile` removes them. For
                // example, "Face:Passed" becomes `["Face","Passed"]` and is kept, while "Face:"
                // becomes `["Face"]` and is skipped.
                val resDetails: List<String> = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                val lineDetails: Array<String> = resDetails.toTypedArray()
                // Only lines with exactly one colon are kept. "a:b:c" gives three parts and is
                // dropped, and ":x" gives an empty key that maps to "x".
                if (lineDetails.size == 2) {
                    highLevelResultDetailsMap.put(lineDetails[0], lineDetails[1])
                }
            }
        }
        return highLevelResultDetailsMap
    }

    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in the parcel constructor exactly; adding
        // or reordering a field means changing both.
        dest.writeString(this.initiatedDateTime)
        dest.writeString(this.journeyId)
        dest.writeString(this.highLevelResult)
        dest.writeStringList(this.highLevelResultDetails)
        dest.writeTypedList(this.additionalData)
        dest.writeString(this.referenceNumber)
        dest.writeTypedList(this.journeySteps)
        dest.writeTypedList(this.processedDocuments)
    }

    /**
     * `this()` first sets every field to null, and the reads below then overwrite them in write
     * order.
     */
    private constructor(parcel: Parcel) : this() {
        this.initiatedDateTime = parcel.readString()
        this.journeyId = parcel.readString()
        this.highLevelResult = parcel.readString()
        this.highLevelResultDetails =
            parcel.createStringArrayList()
        this.additionalData = parcel.createTypedArrayList(KeyValueEntry.CREATOR)
        this.referenceNumber = parcel.readString()
        this.journeySteps =
            parcel.createTypedArrayList(EnterpriseJourneyStep.CREATOR)
        this.processedDocuments =
            parcel.createTypedArrayList(ProcessedDocument.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JourneyResult> = object : Parcelable.Creator<JourneyResult> {
            override fun createFromParcel(parcel: Parcel): JourneyResult {
                return JourneyResult(
                    parcel
                )
            }

            // Android uses this to size arrays when it unparcels collections of results.
            override fun newArray(size: Int): Array<JourneyResult?> {
                return arrayOfNulls<JourneyResult>(size)
            }
        }
    }
}
