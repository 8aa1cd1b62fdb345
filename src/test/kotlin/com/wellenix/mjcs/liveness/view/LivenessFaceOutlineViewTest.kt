package com.wellenix.mjcs.liveness.view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LivenessFaceOutlineViewTest {

    @Test
    fun progressCallbackReportsUpAndDownAndIgnoresRepeats() {
        val view = LivenessFaceOutlineView(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<Pair<Int, Boolean>>()
        view.onCurrentProgress = { percentage, up -> reported.add(percentage to up) }
        val observer = LivenessFaceOutlineView.CurrentPercentageObserver(0, view)

        listOf(40, 40, 25, 100).forEach { observer.setValue(view, LivenessFaceOutlineView::currentPercentage, it) }

        assertEquals(listOf(40 to true, 25 to false, 100 to true), reported)
    }
}
