package app.ordering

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

    private val back = ic.c_2(SelectorKt.firstSelector())
    private val front = ic.c_2(SelectorKt.thirdSelector())

    @After
    fun forgetImage() {
        ic.c_2.image = null
    }

    @Test
    fun lensSelectorsPickTheCameraTheyName() {
        assertSame(cc.c_2.a_2, back.a().lens)
        assertSame(cc.c_2.c_3, front.a().lens)
        assertFalse(back.hasLens(SelectorKt.secondSelector()))
    }

    @Test
    fun modeSelectorsPickOnlyWhatTheCameraSupports() {
        val backCapabilities = back.getCapabilities()
        val frontCapabilities = front.getCapabilities()

        assertSame(oc.b_2.e_2, OrderKeysKt.byRank().invoke(backCapabilities.flashModes))
        assertNull(OrderKeysKt.byRank().invoke(frontCapabilities.flashModes))
        assertSame(oc.c_2.b_2, ThenKeysKt.byAge().invoke(backCapabilities.focusModes))
        assertNull(ThenKeysKt.byAge().invoke(frontCapabilities.focusModes))
        assertSame(oc.a_2.b_2, SortKeysKt.bySecondary().invoke(frontCapabilities.antiBandingModes))
    }

    @Test
    fun indexSelectorsPickAValueInsideTheRange() {
        val range = back.getCapabilities().exposureCompensationRange

        assertEquals(5, IndexKeyKt.indexKey(5).invoke(range))
        assertNull(SlotKeyKt.slotKey(range.last + 1).invoke(range))
    }
}
