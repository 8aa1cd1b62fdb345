package o1

import app.action.NextAction

/**
 * Which screens of a journey the app injects: [p] for the step of a required action, [j] for the
 * loading screen.
 */
interface b_2 {

    fun j(): Boolean

    fun p(nextAction: NextAction): Boolean
}
