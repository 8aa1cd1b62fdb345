/*
 * Pairs a host name with a pin and carries the pair through a Parcel as two strings.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/**
 * A pin ("sha256/...") the client accepts for a host.
 */
class CertificateEntry(val hostname: String, val pin: String) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes hostname then pin, and createFromParcel reads them back in that same order, so the
     * two must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(hostname)
        out.writeString(pin)
    }

    companion object CREATOR : Parcelable.Creator<CertificateEntry> {
        /**
         * The !! throws a NullPointerException if either read returns null.
         */
        override fun createFromParcel(parcel: Parcel) = CertificateEntry(parcel.readString()!!, parcel.readString()!!)
        override fun newArray(size: Int): Array<CertificateEntry?> = arrayOfNulls(size)
    }
}
