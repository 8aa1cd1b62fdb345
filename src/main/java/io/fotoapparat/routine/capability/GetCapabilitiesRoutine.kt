package io.fotoapparat.routine.capability

import ic.c_2
import kotlinx.coroutines.runBlocking

/**
 * Blocks the calling thread until the block returns its last value.
 */
fun c_2.getCapabilities() = runBlocking {
    val cameraDevice = a()
    cameraDevice.e()
}
