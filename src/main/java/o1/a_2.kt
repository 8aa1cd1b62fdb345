package o1

import app.action.NextAction
import app.journey2.JourneyFactory
import app.journey2.JourneyStep
import app.journey3.PersonEntryResult

/**
 * The journey's screens with the app's screen-injection options: before an action that [b_2.p]
 * injects, an injected screen names the step and goes on when the user continues; with [b_2.j] an
 * injected loading screen stands in for the upload dialog while a capture is sent. The journey's
 * own screens (the triple-scan retry screen) come first.
 */
class a_2(private val options: b_2) : JourneyFactory() {

    override fun createActionHandler(action: NextAction, response: PersonEntryResult?): JourneyStep? {
        val own = super.createActionHandler(action, response)
        if (own != null || !options.p(action)) {
            return own
        }
        val screen = InjectedScreen.of(action.name, loading = false)
        return JourneyStep(screen).also { step -> screen.onContinue = { step.finish() } }
    }

    override fun createCameraStep(action: NextAction): JourneyStep? =
        if (options.j()) JourneyStep(InjectedScreen.of(action.name, loading = true)) else null
}
