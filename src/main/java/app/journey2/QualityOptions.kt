/*
 * Carries five capture-check flags, all on by default, and parcels each as one byte. writeToParcel
 * writes them in declaration order and the Parcel constructor reads them back in that same order,
 * so adding or moving a flag means changing both places.
 */
package app.journey2

import android.os.Parcel
import android.os.Parcelable

/**
 * Which quality checks a capture runs, and whether quality alerts are shown at all. The
 * `...CheckEnabled` names read the same flags.
 */
class QualityOptions() : Parcelable {
    var isEnabledAlertShow = true
    var isEnabledAlertBlur = true
    var isEnabledGlare = true
    var isEnabledDistance = true
    var isEnabledNotInFrame = true

    val blurCheckEnabled get() = isEnabledAlertBlur
    val glareCheckEnabled get() = isEnabledGlare
    /**
     * The low-resolution check reads the distance flag; the two names are one setting.
     */
    val lowResolutionCheckEnabled get() = isEnabledDistance
    /**
     * The boundary check reads the not-in-frame flag.
     */
    val documentBoundaryCheckEnabled get() = isEnabledNotInFrame

    constructor(parcel: Parcel) : this() {
        // Any nonzero byte reads as true.
        isEnabledAlertShow = parcel.readByte() != 0.toByte()
        isEnabledAlertBlur = parcel.readByte() != 0.toByte()
        isEnabledGlare = parcel.readByte() != 0.toByte()
        isEnabledDistance = parcel.readByte() != 0.toByte()
        isEnabledNotInFrame = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (flag in listOf(isEnabledAlertShow, isEnabledAlertBlur, isEnabledGlare, isEnabledDistance, isEnabledNotInFrame)) {
            parcel.writeByte(if (flag) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QualityOptions> {
        override fun createFromParcel(parcel: Parcel) = QualityOptions(parcel)

        override fun newArray(size: Int): Array<QualityOptions?> = arrayOfNulls(size)
    }
}
