/*
 * Tests camera selector functions against fotoapparat Device instances built for the back and the
 * front lens. Each mode or range selector is invoked on a capability set and returns the chosen
 * value, or null when nothing fits. Device.image is a static shared with other tests, so it is
 * cleared after each test.
 */
package app.ordering

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.hardware.Device
import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.routine.capability.getCapabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectorsTest {

    /**
     * Each Device is built around the camera its lens selector chooses.
     */
    private val back = Device(SelectorKt.back())
    private val front = Device(SelectorKt.front())

    @After
    fun forgetImage() {
        Device.image = null
    }

    @Test
    fun lensSelectorsPickTheCameraTheyName() {
        assertSame(LensPosition.Back, back.getSelectedCamera().lens)
        assertSame(LensPosition.Front, front.getSelectedCamera().lens)
        // The back device has no lens that the external selector matches.
        assertFalse(back.hasLens(SelectorKt.external()))
    }

    @Test
    fun modeSelectorsPickOnlyWhatTheCameraSupports() {
        val backCapabilities = back.getCapabilities()
        val frontCapabilities = front.getCapabilities()

        // Torch and continuous picture focus are found among the back camera's modes but not the
        // front's, so the same selectors return null there.
        assertSame(Flash.Torch, OrderKeysKt.torch().invoke(backCapabilities.flashModes))
        assertNull(OrderKeysKt.torch().invoke(frontCapabilities.flashModes))
        assertSame(FocusMode.ContinuousFocusPicture, ThenKeysKt.continuousFocusPicture().invoke(backCapabilities.focusModes))
        assertNull(ThenKeysKt.continuousFocusPicture().invoke(frontCapabilities.focusModes))
        // The front camera's anti-banding modes include 50 Hz.
        assertSame(AntiBandingMode.HZ50, SortKeysKt.hz50().invoke(frontCapabilities.antiBandingModes))
    }

    @Test
    fun indexSelectorsPickAValueInsideTheRange() {
        val range = back.getCapabilities().exposureCompensationRange

        // 5 lies inside the back camera's exposure compensation range and is returned unchanged.
        assertEquals(5, IndexKeyKt.indexKey(5).invoke(range))
        // One past the range's last value gives null.
        assertNull(SlotKeyKt.slotKey(range.last + 1).invoke(range))
    }
}
