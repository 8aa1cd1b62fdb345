package app.journey2

import app.action.NextAction
import app.journey3.PersonEntryResult

/**
 * Makes the screens the journey shows besides its camera, liveness and NFC screens. The base
 * factory gives the triple-scan screen for a rejected document side and no screen of its own
 * around uploads (the journey then shows its upload dialog) or on resume (the journey exits).
 * A host that injects its own screens overrides createCameraStep and createDefaultStep.
 */
open class JourneyFactory(private val host: ScanHost? = null) {

    /** The screen shown while the capture of [action] is sent, or null for none. */
    open fun createCameraStep(action: NextAction): JourneyStep? = null

    /** The screen shown before [action] starts, or null to start it directly. */
    open fun createActionHandler(action: NextAction, response: PersonEntryResult?): JourneyStep? {
        val fragment = TripleScanFactory.create(host, action, response) ?: return null
        val step = JourneyStep(fragment)
        fragment.setOnPrimaryAction { step.finish() }
        fragment.setOnCancelAction { step.cancel() }
        return step
    }

    /** The screen shown when the journey resumes with nothing to capture, or null for none. */
    open fun createDefaultStep(): JourneyStep? = null
}
