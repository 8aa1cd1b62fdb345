/*
 * Tests the liveness face outline view: progress animations reaching their target, completion
 * callbacks, shutting its executors down when it leaves a window, and how its percentage observer
 * reports direction. Most tests lay the view out and draw it with drawn() so it has an outline to
 * animate. They then set a progress and poll on the real clock until the expected state appears.
 * The counters are AtomicInteger because the callbacks can be written from the view's executors
 * while the test thread reads them.
 */
package com.wellenix.mjcs.liveness.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LivenessFaceOutlineViewTest {

    /** Lays the view out at 320x470 and draws it once; the view finds its outline's points in that drawing. */
    private fun LivenessFaceOutlineView.drawn() = apply {
        layout(0, 0, 320, 470)
        draw(Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Polls done every 5 ms for at most 10 seconds and returns either way, so a timeout shows up
     * as the caller's assertion failing.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    /**
     * Native graphics mode makes the draw in drawn() produce real pixels, which this test needs
     * before there is anything to animate.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun turnsAndTiltsReachTheirTargetAndReportCompletion() {
        // Declared outside the loop so that after it ends this holds the last view built (the UP
        // one) for the final check.
        lateinit var view: LivenessFaceOutlineView
        for (action in listOf(LivenessFaceOutlineView.Action.LEFT, LivenessFaceOutlineView.Action.UP)) {
            view = LivenessFaceOutlineView(RuntimeEnvironment.getApplication())
            val completions = AtomicInteger()
            view.onProgressCompleted = { completions.incrementAndGet() }
            // One 10-second deadline per action, shared by both waits below.
            val end = System.currentTimeMillis() + 10_000
            // The action, set before the first draw, draws its least progress (35 % for turns, 20 %
            // for tilts) once the outline is drawn.
            view.action = action
            view.drawn()
            // Waits for the completion of the first, least-progress animation, then clears the
            // count so that only the run to 100 is counted.
            while (completions.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(5)
            completions.set(0)

            view.setProgress(100)
            // Keeps waiting until both the percentage and the callback have arrived, since both
            // are asserted below.
            while ((view.currentPercentage != 100 || completions.get() == 0) && System.currentTimeMillis() < end) Thread.sleep(5)

            assertEquals(action.name, 100, view.currentPercentage)
            // Exactly one completion must be reported for the run from the least progress to 100.
            assertEquals(action.name, 1, completions.get())
        }

        // A new action clears the guide points; lowering the progress then shrinks the path.
        view.action = LivenessFaceOutlineView.Action.LEFT
        view.setProgress(50)
        await { view.currentPercentage == 50 }
        assertEquals(50, view.currentPercentage)
    }

    /**
     * No native graphics mode here, so drawing leaves the outline with nothing to animate.
     */
    @Test
    fun aFailedAnimationStillReportsCompletion() {
        // Robolectric's legacy canvas draws no pixels, so the outline has no points to animate.
        val view = LivenessFaceOutlineView(RuntimeEnvironment.getApplication()).drawn()
        val completions = AtomicInteger()
        view.onProgressCompleted = { completions.incrementAndGet() }

        view.setProgress(60)
        // Passes only if the completion callback fires even though no animation could run.
        await { completions.get() > 0 }

        assertEquals(1, completions.get())
    }

    /**
     * The two executors are private, so they are read by reflection, and awaitTermination
     * returning true within a second shows each has stopped after the view was swapped out of the
     * activity.
     */
    @Test
    fun leavingTheWindowEndsItsThreadsAndProgressStartsThemAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LivenessFaceOutlineView(activity).drawn()
        activity.setContentView(view)
        view.setProgress(60)

        activity.setContentView(View(activity))
        for (name in listOf("animationExecutor", "progressExecutor")) {
            val executor = LivenessFaceOutlineView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view)
            assertTrue(name, (executor as ExecutorService).awaitTermination(1, TimeUnit.SECONDS))
        }
        // Puts the view back and sets a progress again; this passes only if that call does not
        // throw after the executors were terminated.
        activity.setContentView(view)
        view.setProgress(60)
    }

    @Test
    fun progressCallbackReportsUpAndDownAndIgnoresRepeats() {
        val view = LivenessFaceOutlineView(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<Pair<Int, Boolean>>()
        view.onCurrentProgress = { percentage, up -> reported.add(percentage to up) }
        // The observer starts at 0 and is driven directly through setValue, with no view animation
        // involved.
        val observer = LivenessFaceOutlineView.CurrentPercentageObserver(0, view)

        // 40 rises from 0, the repeated 40 is dropped, 25 falls and 100 rises, which gives the
        // three reports expected below.
        listOf(40, 40, 25, 100).forEach { observer.setValue(view, LivenessFaceOutlineView::currentPercentage, it) }

        assertEquals(listOf(40 to true, 25 to false, 100 to true), reported)
    }
}
