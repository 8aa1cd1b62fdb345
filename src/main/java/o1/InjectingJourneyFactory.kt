package o1

import app.action.NextAction
import app.journey2.JourneyFactory
import app.journey2.JourneyStep
import app.journey3.PersonEntryResult

/**
 * The journey's screens with the app's screen-injection options: before an action that
 * [ScreenInjection.injectsScreenBefore] injects, an injected screen names the step and goes on when
 * the user continues; with [ScreenInjection.injectsLoadingScreen] an injected loading screen stands
 * in for the upload dialog while a capture is sent. The journey's own screens (the triple-scan
 * retry screen) come first.
 */
class InjectingJourneyFactory(private val options: ScreenInjection) : JourneyFactory() {

    override fun createActionHandler(action: NextAction, response: PersonEntryResult?): JourneyStep? {
        val own = super.createActionHandler(action, response)
        if (own != null || !options.injectsScreenBefore(action)) {
            return own
        }
        val screen = InjectedScreen.of(action.name, loading = false)
        return JourneyStep(screen).also { step -> screen.onContinue = { step.finish() } }
    }

    override fun createCameraStep(action: NextAction): JourneyStep? =
        if (options.injectsLoadingScreen()) JourneyStep(InjectedScreen.of(action.name, loading = true)) else null
}
