/*
 * Name and value pair, sent as JSON under Name and Value and passed between components as a
 * Parcelable. The private Parcel constructor starts from two nulls, then reads name and then
 * value, the same order in which writeToParcel writes them.
 */
package app.journey3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KeyValueEntry(
    @SerializedName("Name") @Expose private var name: String? = null,
    @SerializedName("Value") @Expose private var value: String? = null
) : Parcelable {

    private constructor(`in`: Parcel) : this(

    ) {
        name = `in`.readString()
        value = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    companion object {

        /**
         * JvmField makes CREATOR a static field, which is where Android's Parcelable lookup
         * expects it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KeyValueEntry> = object : Parcelable.Creator<KeyValueEntry> {
            override fun createFromParcel(`in`: Parcel): KeyValueEntry {
                return KeyValueEntry(`in`)
            }

            override fun newArray(size: Int): Array<KeyValueEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
