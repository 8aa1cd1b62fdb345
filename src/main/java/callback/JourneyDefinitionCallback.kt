/*
 * Receives the list of journey definitions, or an error code and message.
 */
package callback

import app.journey.JourneyDefinition

interface JourneyDefinitionCallback {
    fun onSuccess(list: List<JourneyDefinition>)
    fun onError(code: Int, message: String)
}
