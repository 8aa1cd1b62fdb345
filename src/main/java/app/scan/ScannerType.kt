package app.scan

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.journey2.QualityOptions
import helpers.CaptureSettings

/**
 * Settings for one camera capture session, passed between components as a Parcelable. Factory
 * builds the presets. CUSTOM is the type kept when fields are set by hand.
 */
class ScannerType() : Parcelable {
    /** Desired camera resolution */
    var targetWidth = 0
    var targetHeight = 0

    var rotation = 0

    /**Max length in pixels for the longest edge of a captured image */
    var maxEdgeLength = 0

    /**Enable / Disable frame processing */
    var frameProcessing = false

    /**Should capture on the highest resolution jpg available */
    var photoSize = 0

    /**
     * Popup text that covers the top third of the screen.
     */
    var popupMessage = 0

    /**
     * Popup text that covers the top third of the screen
     */
    var popupMessageString = ""

    /**Template description */
    var template = "id_template"

    /**Is capture button visible */
    var captureButtonVisible = false

    /**Is cancel button visible */
    var cancelButtonVisible = false

    /**Is info button visible */
    var infoButtonVisible = false

    /**Is switch camera button visible */
    var switchButtonVisible = false

    /**Camera facing: 0 for back, 1 for front */
    var cameraFacing = 0

    /**Popup teleprompter visibility duration */
    var popupDuration = 0L

    /**Template visibility duration */
    var templateDuration = 0L

    /**Capture button delay to be visible */
    var captureButtonShowDelay = 0L

    /**Capture button delay to be hidden */
    var captureButtonHideDelay = 0L

    /**
     * Quality checks settings
     */
    var qualityOptions = QualityOptions()

    var type = CaptureType.CUSTOM

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read and corrupts the object.
     */
    constructor(parcel: Parcel) : this() {
        rotation = parcel.readInt()
        maxEdgeLength = parcel.readInt()
        // Booleans travel as one byte, 1 for true and 0 for false. Any non-zero byte reads back as
        // true.
        frameProcessing = parcel.readByte() != 0.toByte()
        photoSize = parcel.readInt()
        popupMessage = parcel.readInt()
        // A null string reads back as empty, not as the "id_template" default.
        template = parcel.readString().orEmpty()
        captureButtonVisible = parcel.readByte() != 0.toByte()
        cancelButtonVisible = parcel.readByte() != 0.toByte()
        infoButtonVisible = parcel.readByte() != 0.toByte()
        cameraFacing = parcel.readInt()
        popupDuration = parcel.readLong()
        templateDuration = parcel.readLong()
        captureButtonShowDelay = parcel.readLong()
        captureButtonHideDelay = parcel.readLong()
        // A missing nested object falls back to fresh default quality options.
        qualityOptions = parcel.readParcelable(QualityOptions::class.java.classLoader)
            ?: QualityOptions()
        // valueOf throws IllegalArgumentException for a name matching no constant, so renaming a
        // constant breaks reading parcels written under the old name. Only a null string falls
        // back to CUSTOM.
        type =
            CaptureType.valueOf(parcel.readString() ?: CaptureType.CUSTOM.toString())
        targetWidth = parcel.readInt()
        targetHeight = parcel.readInt()
        switchButtonVisible = parcel.readByte() != 0.toByte()
        popupMessageString = parcel.readString().orEmpty()
    }

    /** Sets the info button visibility */
    fun resetInfoButtonVisible(visible: Boolean) {
        this.infoButtonVisible = visible
    }

    /** The side of an ID document this type captures, or null for other captures */
    fun documentSide(): Side? = when (type) {
        CaptureType.FRONT -> Side.FRONT
        CaptureType.BACK -> Side.BACK
        else -> null
    }

    fun documentType(): Int = type.ordinal

    fun orientation(): Int = rotation

    fun captureSettings() = CaptureSettings(qualityOptions, captureButtonHideDelay)

    fun showsIdAnimation(): Boolean = frameProcessing && template == "id_template"

    fun alertDialogTime(): Long = popupDuration

    fun setAlertDialogTime(time: Long) {
        popupDuration = time
    }

    fun setCaptureButtonDelay(delay: Long) {
        captureButtonShowDelay = delay
    }

    fun isHelpVisible(): Boolean = infoButtonVisible

    fun setHelpVisible(visible: Boolean) = resetInfoButtonVisible(visible)

    fun isCameraSwitchVisible(): Boolean = switchButtonVisible

    fun setCameraSwitchVisible(visible: Boolean) {
        switchButtonVisible = visible
    }

    fun popupText(): String = popupMessageString

    fun setPopupText(text: String) {
        popupMessageString = text
    }

    enum class Side { FRONT, BACK }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun toString(): String {
        return "ScannerType(" +
                "rotation=$rotation, " +
                "maxEdgeLength=$maxEdgeLength, " +
                "isFrameProcessing=$frameProcessing, " +
                "photoSize=$photoSize, " +
                "popupMessage=$popupMessage, " +
                "popupMessageString='$popupMessageString', " +
                "template='$template', " +
                "isCaptureButtonVisible=$captureButtonVisible, " +
                "isCancelButtonVisible=$cancelButtonVisible, " +
                "isInfoButtonVisible=$infoButtonVisible, " +
                "isSwitchButtonVisible=$switchButtonVisible, " +
                "cameraFacing=$cameraFacing, " +
                "popupDuration=$popupDuration, " +
                "templateDuration=$templateDuration, " +
                "captureButtonShowDelay=$captureButtonShowDelay, " +
                "isEnabledAlertShow=${qualityOptions.isEnabledAlertShow}, " +
                "isEnabledAlertBlur=${qualityOptions.isEnabledAlertBlur}, " +
                "isEnabledGlare=${qualityOptions.isEnabledGlare}, " +
                "isEnabledDistance=${qualityOptions.isEnabledDistance}, " +
                "type=$type" +
                ")"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rotation)
        parcel.writeInt(maxEdgeLength)
        parcel.writeByte(if (frameProcessing) 1 else 0)
        parcel.writeInt(photoSize)
        parcel.writeInt(popupMessage)
        parcel.writeString(template)
        parcel.writeByte(if (captureButtonVisible) 1 else 0)
        parcel.writeByte(if (cancelButtonVisible) 1 else 0)
        parcel.writeByte(if (infoButtonVisible) 1 else 0)
        parcel.writeInt(cameraFacing)
        parcel.writeLong(popupDuration)
        parcel.writeLong(templateDuration)
        parcel.writeLong(captureButtonShowDelay)
        parcel.writeLong(captureButtonHideDelay)
        parcel.writeParcelable(qualityOptions, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
        // Written by constant name (the enum's default toString), which the parcel constructor
        // turns back into a constant with valueOf.
        parcel.writeString(type.toString())
        parcel.writeInt(targetWidth)
        parcel.writeInt(targetHeight)
        parcel.writeByte(if (switchButtonVisible) 1 else 0)
        parcel.writeString(popupMessageString)
    }

    enum class CaptureType {
        /** To be used for the front of the ID */
        FRONT,

        /** To be used for the back of the ID */
        BACK,

        /**
         * To be used for a 'proof of address' caption with the camera activated for the purpose of capturing documents such as
         * a utility bill, a council tax demand etc. in other words, a camera for a piece of paper with typed text on it.
         * This option offers higher resolution than the ones set by default, but the capture button remains always visible.
         */
        PROOF_OF_ADDRESS,

        /** To be used for a 'Selfie' */
        SELFIE,

        /** To be used as the default option for when no input type is set*/
        DEFAULT,

        /** To be used for PassiveLiveness implementation */
        PASSIVE_LIVENESS,

        /** To be used for capturing with custom settings */
        CUSTOM
    }

    /**
     * Must be named CREATOR so Android can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ScannerType> {
        override fun createFromParcel(parcel: Parcel): ScannerType {
            return ScannerType(parcel)
        }

        override fun newArray(size: Int): Array<ScannerType?> {
            return arrayOfNulls(size)
        }
    }

    object Factory {
        /**
         * Baseline preset that every other factory method starts from. The others override only
         * what differs. popupDuration and templateDuration become -1 here, not the field default
         * of 0.
         */
        fun createDefault(@StringRes popupMessage: Int): ScannerType {
            val scannerType = ScannerType()
            scannerType.popupMessage = popupMessage
            scannerType.template = "id_template"
            scannerType.captureButtonVisible = false
            scannerType.cancelButtonVisible = false
            scannerType.resetInfoButtonVisible(visible = false)
            scannerType.cameraFacing = 0
            scannerType.popupDuration = -1L
            scannerType.templateDuration = -1L
            scannerType.rotation = 0
            scannerType.frameProcessing = true
            scannerType.maxEdgeLength = 2000
            scannerType.photoSize = 1
            // Each derived preset overwrites DEFAULT with its own type.
            scannerType.type = CaptureType.DEFAULT
            return scannerType
        }

        fun createFrontCamera(@StringRes popupMessage: Int): ScannerType {
            // Same as the default apart from a visible capture button, a captureButtonShowDelay of
            // 15000 (the default leaves 0) and type FRONT.
            val scannerType = createDefault(popupMessage = popupMessage)
            scannerType.captureButtonVisible = true
            scannerType.captureButtonShowDelay = 15000L
            scannerType.type = CaptureType.FRONT
            return scannerType
        }

        fun createBackCamera(@StringRes popupMessage: Int): ScannerType {
            val scannerType = createDefault(popupMessage = popupMessage)
            scannerType.captureButtonVisible = true
            scannerType.captureButtonShowDelay = 15000L
            scannerType.type = CaptureType.BACK
            return scannerType
        }

        /**
         * Larger maxEdgeLength than the default (5000 vs 2000), frame processing off, photoSize 0
         * and the a4 template. captureButtonShowDelay stays 0 from the default.
         */
        fun createProofOfAddress(@StringRes popupMessage: Int): ScannerType {
            val scannerType = createDefault(popupMessage = popupMessage)
            scannerType.template = "a4_template"
            scannerType.captureButtonVisible = true
            scannerType.maxEdgeLength = 5000
            scannerType.frameProcessing = false
            scannerType.photoSize = 0
            scannerType.type = CaptureType.PROOF_OF_ADDRESS
            return scannerType
        }

        /**
         * cameraFacing 1 selects the front camera, per the field's comment. There is no show delay
         * and frame processing is off.
         */
        fun createSelfie(@StringRes popupMessage: Int): ScannerType {
            val scannerType = createDefault(popupMessage = popupMessage)
            scannerType.cameraFacing = 1
            scannerType.template = "face_template"
            scannerType.captureButtonVisible = true
            scannerType.captureButtonShowDelay = 0L
            scannerType.frameProcessing = false
            scannerType.photoSize = 1
            scannerType.type = CaptureType.SELFIE
            return scannerType
        }

        /**
         * popupMessage is 0 because no string resource applies, and 0 is never a valid resource
         * ID. This is the only preset that sets targetWidth and targetHeight.
         */
        fun createPassiveLiveness(targetWidth: Int, targetHeight: Int): ScannerType {
            val scannerType = createDefault(popupMessage = 0)
            scannerType.targetWidth = targetWidth
            scannerType.targetHeight = targetHeight
            scannerType.cameraFacing = 1
            scannerType.template = "face_template"
            scannerType.captureButtonVisible = true
            scannerType.captureButtonShowDelay = 0
            scannerType.frameProcessing = false
            scannerType.photoSize = 1
            scannerType.type = CaptureType.PASSIVE_LIVENESS
            return scannerType
        }
    }
}
