package core

import app.journey.JourneyDefinition

/**
 * The app's choice among several journey definitions: it returns the id of the definition the
 * journey goes on with.
 */
interface JourneyDefinitionMapper {
    fun chooseDefinitionId(definitions: List<JourneyDefinition>): String
}
