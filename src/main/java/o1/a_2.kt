package o1

import app.action.NextAction
import java.io.Serializable

/**
 * The screen-injection options a journey is started with: the answers of the app's [b_2] for
 * loading and for every step action, kept so that they travel with the journey screen's intent.
 */
class a_2 private constructor(
    private val loading: Boolean,
    private val injected: Set<String>,
) : b_2, Serializable {

    constructor(options: b_2) : this(
        options.j(),
        STEPS.filter { options.p(it) }.map { it.name }.toSet(),
    )

    override fun j(): Boolean = loading

    override fun p(nextAction: NextAction): Boolean = nextAction.name in injected

    private companion object {
        val STEPS = listOf(
            NextAction.Phase, NextAction.Back, NextAction.Selfie, NextAction.Liveness,
            NextAction.PassiveLiveness, NextAction.ProofOfAddress, NextAction.Nfc,
            NextAction.DataChecks,
        )
    }
}
