package com.example.payangel

import o1.b_2
import y1.a_2

/**
 * Each flag comes from a "screen_injection_*" preference that defaults to false.
 */
class ScreenInjectionOptions(
    private val frontSide: Boolean,
    private val backSide: Boolean,
    private val selfie: Boolean,
    private val liveness: Boolean,
    private val passiveLiveness: Boolean,
    private val frontPoa: Boolean,
    private val nfc: Boolean,
    private val loading: Boolean,
) : b_2 {

    override fun j(): Boolean = loading

    /**
     * Maps each a_2 subtype to its own flag; any subtype not listed yields false.
     */
    override fun p(nextAction: a_2) = when {
        nextAction is a_2.d_2 -> frontSide
        nextAction is a_2.b_2 -> backSide
        nextAction is a_2.j_2 -> selfie
        nextAction is a_2.f_2 -> liveness
        nextAction is a_2.i_2 -> passiveLiveness
        nextAction is a_2.a_3 -> frontPoa
        nextAction is a_2.g_2 -> nfc
        else -> false
    }
}
