/*
 * Holds one step of an enterprise journey as Gson-mapped fields and moves it between Android
 * components through a Parcel. writeToParcel emits documentType, failureReason, tripleScanAttempts
 * and highLevelResult in that order, and the private Parcel constructor reads them back in the
 * same order, so the two must change together. Equality, hashing and the text form cover just
 * those four fields; the derived result field is left out of all of them.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import verification.payload.VerificationResult

class EnterpriseJourneyStep(
    @Expose @SerializedName("Type") private var documentType: String? = null,
    @Expose @SerializedName("FailureReason") private var failureReason: String? = null,
    @Expose @SerializedName("TripleScanAttempts") private var tripleScanAttempts: Int = -12,
    @Expose @SerializedName("HighLevelResult") private var highLevelResult: String? = null
) : Parcelable {

    // Only taken from highLevelResult when the step is read from a parcel
    private var result: VerificationResult? = VerificationResult.UNDEFINED

    private constructor(parcel: Parcel) : this() {
        documentType = parcel.readString()
        failureReason = parcel.readString()
        tripleScanAttempts = parcel.readInt()
        highLevelResult = parcel.readString()
        // A null highLevelResult skips the lookup, and a null lookup result leaves result at
        // UNDEFINED rather than clearing it.
        val higherLevelResult = highLevelResult?.let { VerificationResult.fromLabel(it) }
        if(higherLevelResult != null){
            this.result = higherLevelResult
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnterpriseJourneyStep) return false

        if (documentType != other.documentType) return false
        if (failureReason != other.failureReason) return false
        if (tripleScanAttempts != other.tripleScanAttempts) return false
        if (highLevelResult != other.highLevelResult) return false

        return true
    }

    override fun hashCode(): Int {
        var result = documentType?.hashCode() ?: 0
        result = 31 * result + (failureReason?.hashCode() ?: 0)
        // Null strings count as 0 and the Int is added as is, so a step built with all defaults
        // hashes to 31*(31*(31*0+0)-12)+0 = -372.
        result = 31 * result + tripleScanAttempts
        result = 31 * result + (highLevelResult?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EnterpriseJourneyStep(documentType=$documentType, failureReason=$failureReason, tripleScanAttempts=$tripleScanAttempts, highLevelResult=$highLevelResult)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(documentType)
        dest.writeString(failureReason)
        dest.writeInt(tripleScanAttempts)
        dest.writeString(highLevelResult)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Android
     * Parcelable framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<EnterpriseJourneyStep> {
        override fun createFromParcel(parcel: Parcel): EnterpriseJourneyStep = EnterpriseJourneyStep(parcel)
        override fun newArray(size: Int): Array<EnterpriseJourneyStep?> = arrayOfNulls(size)
    }
}
