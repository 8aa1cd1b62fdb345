package verification.payload

import app.journey3.Metadata
import ve.z_2

object MetadataFieldsBuilder {
    /**
     * A HashSet does not keep the order of the list; each entry contributes its Name, Value, Step
     * and Type under Metadata[i].
     */
    fun buildMetadataFields(metadataList: List<Metadata>): Set<z_2.c_2> =
        metadataList.indices.flatMap { index ->
            val name = "Metadata[$index]"

            val metadata = metadataList[index]
            buildList {
                add(z_2.c_2.b("$name.Name", metadata.name))
                add(z_2.c_2.b("$name.Value", metadata.value))
                add(z_2.c_2.b("$name.Step", metadata.step.label))
                add(z_2.c_2.b("$name.Type", metadata.type.label))
            }
        }.toHashSet()
}
