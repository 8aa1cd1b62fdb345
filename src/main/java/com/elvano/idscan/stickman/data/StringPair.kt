/*
 * Key and value carried into the native calls as settings entries.
 */
package com.elvano.idscan.stickman.data

import androidx.annotation.Keep

@Keep
data class StringPair(val key: String, val value: String)
