/*
 * Robolectric checks of the camera frame view inside a real activity. The tests drive frame
 * states, the two capture switches and the template, then read back visibility, backgrounds,
 * children and callback calls. The states must swap views in place: a new state replaces the frame
 * child instead of adding to it, and DEFAULT with null empties the container.
 */
package com.wellenix.cameracontroller.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.animation.FrameViewState
import app.camera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameCameraViewTest {

    /**
     * Each test gets a new view, so switch listeners and the template start fresh.
     */
    private val frame = FrameCameraView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())

    /**
     * The lookup fails immediately with an exception when the id is missing from the view's
     * layout.
     */
    private fun <T : View> find(id: Int): T = frame.findViewById(id)!!

    /**
     * The background is identified by the drawable resource Robolectric recorded it was created
     * from.
     */
    private fun background() = shadowOf(find<View>(R.id.camera_frame).background).createdFromResId

    @Test
    fun frameStatesSetTheirViews() {
        val success = View(frame.context)
        // SUCCESS hides the message and capture button, shows the status icon and uses the success
        // background.
        frame.onFrameViewChanged(success, FrameViewState.SUCCESS)
        assertEquals(View.GONE, find<TextView>(R.id.message_text).visibility)
        assertEquals(View.VISIBLE, find<ImageView>(R.id.status_icon).visibility)
        assertEquals(View.GONE, find<View>(R.id.captureButton).visibility)
        assertEquals(R.drawable.frame_success, background())
        // The view passed in is placed into the frame as is.
        assertSame(success, find<View>(R.id.frame_view))

        frame.onFrameViewChanged(View(frame.context), FrameViewState.ERROR)
        assertEquals(R.drawable.frame_error, background())
        // ERROR swaps the frame child, so the container still holds exactly one view.
        assertEquals(1, find<android.widget.FrameLayout>(R.id.frame_container).childCount)

        // DEFAULT with null removes the frame child and restores the message.
        frame.onFrameViewChanged(null, FrameViewState.DEFAULT)
        assertEquals(View.VISIBLE, find<TextView>(R.id.message_text).visibility)
        assertEquals(View.GONE, find<ImageView>(R.id.status_icon).visibility)
        assertEquals(0, find<android.widget.FrameLayout>(R.id.frame_container).childCount)
        assertEquals(R.drawable.frame_default, background())
    }

    @Test
    fun idSwitchMirrorsTheFaceSwitchWithOneCallback() {
        val manual = mutableListOf<Boolean>()
        val auto = mutableListOf<Boolean>()
        // Manual and auto capture each have their own callback; the list records every value each
        // one receives.
        frame.setManualCaptureStateChangeAction { manual += it }
        frame.onAutoCaptureStateChanged = { auto += it }

        // Checking the id switch must also check the face switch, while the manual callback still
        // fires only once.
        find<SilentSwitch>(R.id.id_switch).isChecked = true

        assertTrue(find<SilentSwitch>(R.id.face_switch).isChecked)
        assertEquals(listOf(true), manual)
        // Turning manual capture on reports auto capture as off.
        assertEquals(listOf(false), auto)
        // In manual mode the capture button is shown and the status text reads off.
        assertEquals(View.VISIBLE, find<View>(R.id.captureButton).visibility)
        assertEquals(frame.context.getString(R.string.status_text_off), find<TextView>(R.id.status_text).text.toString())
    }

    @Test
    fun templateChoosesTheCameraLayout() {
        // The A4 template shows its own camera layout and makes its camera view the active one.
        frame.template = "a4_template"
        assertEquals(View.VISIBLE, find<View>(R.id.fotoapparat_layout).visibility)
        assertEquals(View.GONE, find<View>(R.id.id_template_layout).visibility)
        assertSame(find<View>(R.id.fotoapparat_camera_view), frame.activeCameraView)

        // The id template switches to the id layout, whose camera and focus views become the
        // active pair.
        frame.template = "id_template"
        assertEquals(View.VISIBLE, find<View>(R.id.id_template_layout).visibility)
        assertSame(find<View>(R.id.idCameraView), frame.activeCameraView)
        assertSame(find<View>(R.id.id_focus_view), frame.activeFocusView)
    }
}
