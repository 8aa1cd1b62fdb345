/*
 * Carries one name/value string pair, filled by Gson from the Name and Value keys or rebuilt from
 * a Parcel. Both properties are publicly readable but can only be set inside the class. The Parcel
 * constructor must read them in the same order writeToParcel writes them: name, then value.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExtractedFields(
    name: String? = null,
    value: String? = null
) : Parcelable {

    @Expose
    @SerializedName("Name")
    var name: String? = name
        private set

    @Expose
    @SerializedName("Value")
    var value: String? = value
        private set

    /**
     * Delegates to the no-argument form, which leaves both fields null, then overwrites them from
     * the parcel; a null written for either field reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtractedFields) return false

        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExtractedFields(name=$name, value=$value)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<ExtractedFields> {
        override fun createFromParcel(parcel: Parcel): ExtractedFields = ExtractedFields(parcel)
        override fun newArray(size: Int): Array<ExtractedFields?> = arrayOfNulls(size)
    }
}
