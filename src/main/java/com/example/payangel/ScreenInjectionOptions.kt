/*
 * Tells the journey, for each next action, whether a custom screen is injected before it, using
 * flags fixed at construction. A separate flag says whether the loading screen is injected.
 */
package com.example.payangel

import o1.ScreenInjection
import app.action.NextAction

class ScreenInjectionOptions(
    private val frontSide: Boolean,
    private val backSide: Boolean,
    private val selfie: Boolean,
    private val liveness: Boolean,
    private val passiveLiveness: Boolean,
    private val frontPoa: Boolean,
    private val nfc: Boolean,
    private val loading: Boolean,
) : ScreenInjection {

    /**
     * Does not depend on any action; only the loading flag decides it.
     */
    override fun injectsLoadingScreen(): Boolean = loading

    /**
     * Maps each NextAction to its own flag; any action not listed yields false.
     */
    override fun injectsScreenBefore(nextAction: NextAction) = when {
        // The Phase action is the one answered by the front-side flag.
        nextAction is NextAction.Phase -> frontSide
        nextAction is NextAction.Back -> backSide
        nextAction is NextAction.Selfie -> selfie
        nextAction is NextAction.Liveness -> liveness
        nextAction is NextAction.PassiveLiveness -> passiveLiveness
        nextAction is NextAction.ProofOfAddress -> frontPoa
        nextAction is NextAction.Nfc -> nfc
        else -> false
    }
}
