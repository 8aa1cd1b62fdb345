/*
 * Parcelable error holding a code, a message and a journey id, which are written and read back in
 * that order.
 */
package app.journey2

/**
* Error with a code, a message and the id of the journey it belongs to.
*/
class JourneyError(val code: Int, val message: String, val journeyId: String = "none") : android.os.Parcelable {

/**
 * Reads the fields in the order writeToParcel writes them, so reordering either side would swap
 * message and journeyId.
 */
constructor(parcel: android.os.Parcel) : this(
    parcel.readInt(),
    parcel.readString() ?: "",
    parcel.readString() ?: ""
) {
}

override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
    dest.writeInt(code)
    dest.writeString(message)
    dest.writeString(journeyId)
}

override fun describeContents(): Int {
    return 0
}

companion object CREATOR : android.os.Parcelable.Creator<JourneyError> {
    override fun createFromParcel(parcel: android.os.Parcel): JourneyError {
        return JourneyError(parcel)
    }

    override fun newArray(size: Int): Array<JourneyError?> {
        return arrayOfNulls(size)
    }
}
}
