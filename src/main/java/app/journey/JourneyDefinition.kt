/*
 * Describes a journey: its id, name, channel and capture codes, update time, active flag and list
 * of EntryDefinition entries, filled by Gson or rebuilt from a Parcel. writeToParcel flattens the
 * scalars and then the list, and the nested Creator reads them back in the same sequence, handing
 * each entry to EntryDefinition.CREATOR. Equality and hashing reach into the list, so they depend
 * on EntryDefinition's own equals and hashCode.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JourneyDefinition(
    @Expose @SerializedName("JourneyDefinitionId") val journeyDefinitionId: String,
    @Expose @SerializedName("Name") val name: String,
    @Expose @SerializedName("ChannelType") private val _channelType: Int,
    @Expose @SerializedName("CapturingMedia") private val _capturingMedia: Int,
    @Expose @SerializedName("LastUpdatedDateTime") private val lastUpdatedDateTime: String,
    @Expose @SerializedName("IsActive") private val isActive: Boolean,
    @Expose @SerializedName("EntryDefinitions") private val stepList: List<EntryDefinition>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JourneyDefinition) return false

        if (journeyDefinitionId != other.journeyDefinitionId) return false
        if (name != other.name) return false
        if (_channelType != other._channelType) return false
        if (_capturingMedia != other._capturingMedia) return false
        if (lastUpdatedDateTime != other.lastUpdatedDateTime) return false
        if (isActive != other.isActive) return false
        // List equality compares element by element in sequence, so the same entries in a
        // different order make two definitions unequal.
        if (stepList != other.stepList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = journeyDefinitionId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + _channelType
        result = 31 * result + _capturingMedia
        result = 31 * result + lastUpdatedDateTime.hashCode()
        result = 31 * result + (if (isActive) 1 else 0)
        // The list hash likewise depends on entry order and on each entry's hashCode.
        result = 31 * result + stepList.hashCode()
        return result
    }

    override fun toString(): String {
        return "JourneyDefinition(journeyDefinitionId=$journeyDefinitionId, name=$name, _channelType=$_channelType, _capturingMedia=$_capturingMedia, lastUpdatedDateTime=$lastUpdatedDateTime, isActive=$isActive, stepList=$stepList)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(journeyDefinitionId)
        out.writeString(name)
        out.writeInt(_channelType)
        out.writeInt(_capturingMedia)
        out.writeString(lastUpdatedDateTime)
        out.writeInt(if (isActive) 1 else 0)
        // Entries are written inline through their own writeToParcel, with no class name, so the
        // reader must read exactly this many EntryDefinition records; an empty list writes just 0.
        out.writeInt(stepList.size)
        for (entry in stepList) {
            entry.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<JourneyDefinition> {
        override fun createFromParcel(parcel: Parcel): JourneyDefinition {
            return JourneyDefinition(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.let { parcelIn ->
                    // Entry count precedes the entries themselves
                    val count = parcelIn.readInt()
                    // A count of 0 gives an empty list; a negative count from a corrupt parcel
                    // makes the ArrayList constructor throw IllegalArgumentException.
                    ArrayList<EntryDefinition>(count).also { list ->
                        repeat(count) {
                            // Each call consumes one entry's fields from the shared parcel
                            // position, so entries come back in the order they were written.
                            list.add(EntryDefinition.CREATOR.createFromParcel(parcelIn))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<JourneyDefinition?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JourneyDefinition> = JourneyDefinition.Creator()
    }
}
