/*
 * Gson adapter that maps Metadata to and from a JSON object with Name, Value, Step and Type keys.
 * Deserializing falls back to defaults when keys are missing, while serializing always writes all
 * four keys.
 */
package app.journey3

import app.action.NextAction
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MetadataTypeAdapter : JsonDeserializer<Metadata>, JsonSerializer<Metadata> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Metadata {
        // A null element, or a missing Name or Value key, gives an empty string.
        val key = json?.asJsonObject?.get("Name")?.asString ?: ""
        val value = json?.asJsonObject?.get("Value")?.asString ?: ""
        // The Step text goes through RequiredActionParser.parseRequiredAction, and a missing key
        // gives NextAction.DefaultAction.
        val step = json?.asJsonObject?.get("Step")?.asString?.let { RequiredActionParser.parseRequiredAction(it) } ?: NextAction.DefaultAction
        // Left nullable here because fromLabel maps null to SIMPLE.
        val type = json?.asJsonObject?.get("Type")?.asString
        return Metadata(key, value, step, Metadata.MetadataType.fromLabel(type))
    }

    /**
     * Writes the same four keys that deserialize reads, with Step as step.name and Type as the
     * enum label.
     */
    override fun serialize(src: Metadata, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        json.addProperty("Name", src.name)
        json.addProperty("Value", src.value)
        json.addProperty("Step", src.step.name)
        json.addProperty("Type", src.type.label)

        return json
    }

}
