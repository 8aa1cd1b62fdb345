/*
 * Describes one entry of a journey definition, mapped from JSON by Gson and passed through
 * Parcels. writeToParcel stores the two ids, the type, the order and the optional flag in that
 * sequence, and the nested Creator reads them back in exactly that sequence. The companion's
 * @JvmField CREATOR exposes that Creator as the static field Android requires. JourneyDefinition
 * writes and reads its entries through these same two methods.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntryDefinition(
    @Expose @SerializedName("JourneyEntryDefinitionId") private val journeyEntryDefinitionId: String,
    @Expose @SerializedName("JourneyDefinitionId") private val journeyDefinitionId: String,
    @Expose @SerializedName("Type") private val _type: Int,
    @Expose @SerializedName("Order") private val order: Int,
    @Expose @SerializedName("IsOptional") private val isOptional: Boolean,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryDefinition) return false

        if (journeyEntryDefinitionId != other.journeyEntryDefinitionId) return false
        if (journeyDefinitionId != other.journeyDefinitionId) return false
        if (_type != other._type) return false
        if (order != other.order) return false
        if (isOptional != other.isOptional) return false

        return true
    }

    override fun hashCode(): Int {
        var result = journeyEntryDefinitionId.hashCode()
        result = 31 * result + journeyDefinitionId.hashCode()
        result = 31 * result + _type
        result = 31 * result + order
        // The Boolean contributes 1 or 0, the same encoding writeToParcel uses for the flag.
        result = 31 * result + (if (isOptional) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "EntryDefinition(journeyEntryDefinitionId=$journeyEntryDefinitionId, journeyDefinitionId=$journeyDefinitionId, _type=$_type, order=$order, isOptional=$isOptional)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(journeyEntryDefinitionId)
        out.writeString(journeyDefinitionId)
        out.writeInt(_type)
        out.writeInt(order)
        out.writeInt(if (isOptional) 1 else 0)
    }

    class Creator : Parcelable.Creator<EntryDefinition> {
        override fun createFromParcel(parcel: Parcel): EntryDefinition {
            // Both ids are non-null, so a null string read from the parcel makes !! throw
            // NullPointerException; any non-zero int in the last slot reads back as optional.
            return EntryDefinition(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EntryDefinition?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EntryDefinition> = EntryDefinition.Creator()
    }
}
