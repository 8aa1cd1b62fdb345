/*
 * Sealed, so a when over its subclasses can be exhaustive without else.
 */
package com.elvano.idscan.stickman.data

import androidx.annotation.Keep

@Keep
sealed class SmartCaptureError : Exception()
