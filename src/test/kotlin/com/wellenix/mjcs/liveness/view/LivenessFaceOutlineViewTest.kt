package com.wellenix.mjcs.liveness.view

import android.graphics.Point
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class LivenessFaceOutlineViewTest {

    @Test
    fun turnsAndTiltsReachTheirTargetAndReportCompletion() {
        for (action in listOf(LivenessFaceOutlineView.Action.LEFT, LivenessFaceOutlineView.Action.UP)) {
            val view = LivenessFaceOutlineView(RuntimeEnvironment.getApplication())
            // The outline's points as a 320x470 view finds them on a device: Robolectric's canvas
            // draws no pixels for the view to find, so they are set here, down the right half of an
            // oval and back up the left.
            val right = (0 until 101).map { Point(160 + (120 * sin(PI * it / 100)).toInt(), 60 + 350 * it / 100) }
            val outline = (right + right.reversed().map { Point(320 - it.x, it.y) }).toMutableList()
            LivenessFaceOutlineView::class.java.getDeclaredField("progressPointsData")
                .apply { isAccessible = true }.set(view, outline)
            val completions = AtomicInteger()
            view.onProgressCompleted = { completions.incrementAndGet() }
            val end = System.currentTimeMillis() + 10_000
            // Setting the action first draws its least progress (35 % for turns, 20 % for tilts).
            view.action = action
            while (completions.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(5)
            completions.set(0)

            view.setProgress(100)
            while ((view.currentPercentage != 100 || completions.get() == 0) && System.currentTimeMillis() < end) Thread.sleep(5)

            assertEquals(action.name, 100, view.currentPercentage)
            assertEquals(action.name, 1, completions.get())
        }
    }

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
