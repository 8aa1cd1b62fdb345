/*
 * Turns each metadata entry into four form parts, Name, Value, Step and Type, each prefixed by
 * Metadata[i] for its position.
 */
package verification.payload

import app.journey3.Metadata
import okhttp3.MultipartBody

object MetadataFieldsBuilder {
    /**
     * The flat list is copied into a HashSet, so the returned parts carry no order; the indexed
     * names still tie each part to its entry.
     */
    fun buildMetadataFields(metadataList: List<Metadata>): Set<MultipartBody.Part> =
        metadataList.indices.flatMap { index ->
            val name = "Metadata[$index]"

            val metadata = metadataList[index]
            buildList {
                add(MultipartBody.Part.createFormData("$name.Name", metadata.name))
                add(MultipartBody.Part.createFormData("$name.Value", metadata.value))
                add(MultipartBody.Part.createFormData("$name.Step", metadata.step.name))
                add(MultipartBody.Part.createFormData("$name.Type", metadata.type.label))
            }
        }.toHashSet()
}
