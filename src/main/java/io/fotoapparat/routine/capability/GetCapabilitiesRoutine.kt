/*
 * Runs in runBlocking, so the caller's thread waits while the selected camera is fetched and its
 * capabilities read.
 */
package io.fotoapparat.routine.capability

import io.fotoapparat.hardware.Device
import kotlinx.coroutines.runBlocking

fun Device.getCapabilities() = runBlocking {
    val cameraDevice = getSelectedCamera()
    cameraDevice.getCapabilities()
}
