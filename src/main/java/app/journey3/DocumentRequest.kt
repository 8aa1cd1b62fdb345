/*
 * Request body for a document scan, filled in by DocumentScanBuilder.build and serialized with
 * Gson. The setters turn the builder's enums into their Int values. Construction always puts two
 * fixed entries in the additional data list before any caller data is appended.
 */
package app.journey3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The defaults 1, 2 and 1 equal the values of ExtractionMode.YES, Source.ID_SCANNER and
 * ImageReturnMode.NO. Fields without SerializedName use their own names as JSON keys.
 */
class DocumentRequest(
    @Expose private var personalEntryId: String? = null,
    @Expose private var identityMeansId: String? = null,
    @Expose private var extraction: Int = 1,
    @SerializedName("InputImages") @Expose var inputImages: List<EncodedImage>? = null,
    @Expose private var source: Int = 2,
    @Expose private var returnImage: Int = 1,
    @Expose private val AdditionalData: ArrayList<KeyValueEntry> = ArrayList(),
    @SerializedName("Code") @Expose private var code: String? = null,
    @SerializedName("Metadata") @Expose var metadataList: HashSet<Metadata> = HashSet()
) {

    /**
     * Entries go after the two default ones, and since this is a list, repeated entries are all
     * kept.
     */
    fun addAdditionalData(additionalDataEntryList: Set<KeyValueEntry>) {
        AdditionalData.addAll(additionalDataEntryList)
    }

    fun setCode(code: String) {
        this.code = code
    }

    fun setIdentityMeansId(identitiyMeansId: String) {
        identityMeansId = identitiyMeansId
    }

    fun setSource(source: DocumentScanBuilder.Source) {
        this.source = source.value
    }

    fun setExtraction(extracted: DocumentScanBuilder.ExtractionMode) {
        extraction = extracted.value
    }

    fun setPersonalEntryId(personalEntryId: String) {
        this.personalEntryId = personalEntryId
    }

    fun setReturnImage(imageReturned: DocumentScanBuilder.ImageReturnMode) {
        returnImage = imageReturned.value
    }

    private fun addDefaultAdditionalData() {
        AdditionalData.add(KeyValueEntry("BranchCode", "Android Phone"))
        AdditionalData.add(KeyValueEntry("Platform", "Android"))
    }

    init {
        addDefaultAdditionalData()
    }
}
