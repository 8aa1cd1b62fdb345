package core

import app.action.NextAction
import app.journey.model.JourneyResult
import app.journey2.JourneyError
import app.journey2.MetadataFactory
import journey.JourneyStep

/**
 * The app's listener on a customer journey.
 */
interface CustomerJourneyListener {
    /** The additional data of an upload for [action], before it is sent; returns it, modified as wanted. */
    fun onDocument(document: MetadataFactory, action: NextAction): MetadataFactory

    fun onError(error: JourneyError)

    fun onJourneyResult(result: JourneyResult)

    /** The user left the journey (code 4). */
    fun onFatalError(error: JourneyError)

    fun onJourneyStep(step: JourneyStep)
}
