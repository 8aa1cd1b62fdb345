package o1

import app.action.NextAction

/**
 * Which screens of a journey the app injects: [injectsScreenBefore] for the step of a required
 * action, [injectsLoadingScreen] for the loading screen.
 */
interface ScreenInjection {

    fun injectsLoadingScreen(): Boolean

    fun injectsScreenBefore(nextAction: NextAction): Boolean
}
