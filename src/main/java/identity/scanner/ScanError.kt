/*
 * A scan error with a numeric code and a message that can be passed through an Android Parcel. The
 * fields are written and read in the same order: code first, then message.
 */
package identity.scanner

import android.os.Parcel
import android.os.Parcelable

class ScanError(val code: Int, val message: String) : Parcelable {
    /**
     * A null message read from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "")

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(message)
    }

    /**
     * Parcelable requires a static creator named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ScanError> {
        override fun createFromParcel(parcel: Parcel) = ScanError(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ScanError>(size)
    }
}
