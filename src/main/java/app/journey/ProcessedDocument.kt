/*
 * Holds a processed document as the server sends it: Gson fills each field from the JSON name in
 * its SerializedName, and Parcelable lets the object pass between Android components. The private
 * Parcel constructor and writeToParcel must keep the same order, four strings, the extracted-field
 * list, three strings, then an int for isValidated; changing one without the other misreads every
 * field after the change.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A document the server processed in the journey, with the fields it extracted.
 */
class ProcessedDocument(
    @Expose @SerializedName("DocumentCategory") val documentCategory: String? = null,
    @Expose @SerializedName("DocumentName") val documentName: String? = null,
    @Expose @SerializedName("DocumentSide") val documentSide: String? = null,
    @Expose @SerializedName("DocumentType") val documentType: String? = null,
    @Expose @SerializedName("ExtractedFields") val extractedFields: List<ExtractedFields>? = null,
    @Expose @SerializedName("HighLevelResult") val highLevelResult: String? = null,
    @Expose @SerializedName("IssuingCountryName") val issuingCountryName: String? = null,
    @Expose @SerializedName("ScanDateTime") val scanDateTime: String? = null,
    @Expose @SerializedName("IsValidated") val isValidated: Boolean = false
) : Parcelable {

    /**
     * Reads in writeToParcel's order; a list written as null comes back null from
     * createTypedArrayList.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(ExtractedFields.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(documentCategory)
        dest.writeString(documentName)
        dest.writeString(documentSide)
        dest.writeString(documentType)
        dest.writeTypedList(extractedFields)
        dest.writeString(highLevelResult)
        dest.writeString(issuingCountryName)
        dest.writeString(scanDateTime)
        // Written as an int, 1 for true and 0 for false; the reader takes any nonzero value as
        // true.
        dest.writeInt(if (isValidated) 1 else 0)
    }

    /**
     * Leaves out category, issuing country, high-level result, scan time and validation, so logs
     * show only name, side, type and fields.
     */
    override fun toString(): String =
        "ProcessedDocument(documentName=$documentName, documentSide=$documentSide, documentType=$documentType, extractedFields=$extractedFields)"

    /**
     * Named CREATOR so that Android finds it as the static field the Parcelable contract requires.
     */
    companion object CREATOR : Parcelable.Creator<ProcessedDocument> {
        override fun createFromParcel(parcel: Parcel): ProcessedDocument = ProcessedDocument(parcel)
        override fun newArray(size: Int): Array<ProcessedDocument?> = arrayOfNulls(size)
    }
}
