package identity.scanner

import android.os.Parcel
import android.os.Parcelable

/**
 * Settings of the document scanner a journey starts with. It holds no setting of its own yet; it
 * travels in JourneyConfig's parcel.
 */
class DocumentScannerConfig private constructor() : Parcelable {
    class DocumentScannerConfigBuilder {
        fun build() = DocumentScannerConfig()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<DocumentScannerConfig> {
        override fun createFromParcel(parcel: Parcel) = DocumentScannerConfig()
        override fun newArray(size: Int): Array<DocumentScannerConfig?> = arrayOfNulls(size)
    }
}
