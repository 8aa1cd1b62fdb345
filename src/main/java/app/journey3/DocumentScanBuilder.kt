/*
 * Gathers images, ids, options, additional data and metadata through chained calls, each of which
 * returns the builder. build then copies all of this into a new DocumentRequest. At least one
 * image must be added before build, and the first image's code becomes the request code. The
 * nested enums carry the Int values that the request sends.
 */
package app.journey3

import android.graphics.Bitmap
import java.util.Objects
import java.util.UUID

class DocumentScanBuilder {
    enum class Source(val value: Int) {
        ID_SCANNER(2), A4_SCANNER(3);
    }

    enum class ExtractionMode(val value: Int) {
        YES(1), NO(0);
    }

    enum class ImageReturnMode(val value: Int) {
        NO(1), YES(0);
    }

    private var journeyId: String? = null
    private var identityMeansId: String? = null
    private var source = Source.ID_SCANNER
    /**
     * This default is sent as 0, which replaces the request's own extraction default of 1.
     */
    private var extraction = ExtractionMode.NO
    private var returnImage = ImageReturnMode.NO
    var inputImages: MutableList<EncodedImage> = ArrayList()
        private set
    /**
     * KeyValueEntry does not override equals, so this set only drops the same instance added
     * twice; two entries with equal key and value are both kept.
     */
    private val additionalData = HashSet<KeyValueEntry>()
    /**
     * Metadata is a data class, so entries that are equal in all four fields collapse into one.
     */
    private val metadata = HashSet<Metadata>()
    var credentials: Credentials? = null
        private set

    constructor() {
        additionalData.add(KeyValueEntry( "APIVersion", "1.2"))
    }

    // A new id is generated on each access while no journey id has been set
    private val orCreateJourneyId: String
        get() {
            return journeyId ?: UUID.randomUUID().toString()
        }

    fun addAdditionalData(key: String, value: String): DocumentScanBuilder {
        additionalData.add(KeyValueEntry(key, value))
        return this
    }

    fun addAllAdditionalData(additionalDataEntryList: List<KeyValueEntry>): DocumentScanBuilder {
        additionalData.addAll(additionalDataEntryList)
        return this
    }

    fun addAllMetadata(list: List<Metadata>): DocumentScanBuilder {
        metadata.addAll(list)
        return this
    }

    fun build(): DocumentRequest {
        val request = DocumentRequest()
        // With no images this throws NullPointerException instead of building.
        if (inputImages.size >= 1) {
            // The request holds this same list, so images added to the builder later also appear
            // in a request that was already built.
            request.inputImages = inputImages

            // let returns null when the first image has no code, and requireNonNull then throws.
            // Images added through the Bitmap methods always have a code, because EncodedImage
            // sets it.
            Objects.requireNonNull(inputImages[0].code?.let {
                request.setCode(it)
            }, "Input image was null")

            request.addAdditionalData(additionalData)
            request.setSource(source)
            request.setReturnImage(returnImage)
            request.setExtraction(extraction)
            // If withJourneyId was never called, each call to build gets a different random UUID.
            request.setPersonalEntryId(orCreateJourneyId)
            request.metadataList = metadata
            identityMeansId?.let {
                request.setIdentityMeansId(it)
            }
        } else {
            throw NullPointerException("InputImagesList is less that 1")
        }
        return request
    }

    fun withCredentials(credentials: Credentials): DocumentScanBuilder {
        this.credentials = credentials
        return this
    }

    fun addDocumentImage(documentImage: Bitmap): DocumentScanBuilder {
        val encodedImage = EncodedImage(documentImage, "WhiteImage")
        inputImages.add(encodedImage)
        return this
    }

    fun addJourneyDefinitionId(definitionId: String): DocumentScanBuilder {
        additionalData.add(KeyValueEntry("JourneyDefinitionId", definitionId))
        return this
    }

    fun withJourneyId(journeyId: String): DocumentScanBuilder {
        this.journeyId = journeyId
        return this
    }

    fun addSelfieImage(selfieImage: Bitmap): DocumentScanBuilder {
        val encodedImage = EncodedImage(selfieImage, "SelfiePhoto")
        inputImages.add(encodedImage)
        return this
    }

    fun withSource(source: Source): DocumentScanBuilder {
        this.source = source
        return this
    }

    companion object
}
