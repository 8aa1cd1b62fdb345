package identity.scanner

import android.os.Parcel
import android.os.Parcelable
import app.journey2.QualityOptions

/**
 * Settings of the document scanner a journey starts with: the capture button of the document
 * sides and the quality checks. It travels in JourneyConfig's parcel.
 */
class DocumentScannerConfig private constructor(
    val captureButtonHidden: Boolean = false,
    /** Milliseconds before the capture button shows. */
    val captureShowDelay: Long = 15000L,
    /** Milliseconds before the capture button hides again; 0 keeps it. */
    val captureHideDelay: Long = 0L,
    val qualityOptions: QualityOptions = QualityOptions()
) : Parcelable {
    class DocumentScannerConfigBuilder {
        fun build() = DocumentScannerConfig()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (captureButtonHidden) 1 else 0)
        out.writeLong(captureShowDelay)
        out.writeLong(captureHideDelay)
        qualityOptions.writeToParcel(out, flags)
    }

    companion object CREATOR : Parcelable.Creator<DocumentScannerConfig> {
        override fun createFromParcel(parcel: Parcel) = DocumentScannerConfig(
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readLong(),
            QualityOptions.createFromParcel(parcel)
        )
        override fun newArray(size: Int): Array<DocumentScannerConfig?> = arrayOfNulls(size)
    }
}
