/*
 * Drives CameraFragment inside an AppCompatActivity under Robolectric, with the bitmap placed in
 * Device.image acting as the camera's picture. Recorder collects every listener callback. launch
 * grants the camera permission, attaches the fragment synchronously and idles the looper, so the
 * fragment's views exist by the time it returns. The tests cover capture and recovery from a
 * failed capture, a lifecycle pause that races the deferred start, the flash and facing buttons,
 * template key rules, and the fallback to another preview size.
 */
package app.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import io.fotoapparat.hardware.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    /**
     * Keeps only the width and height of each frame, not its bytes, so that tests can compare
     * sizes; onCameraReady is ignored.
     */
    private class Recorder : CameraListener {
        val photos = mutableListOf<Bitmap>()
        val frames = mutableListOf<Pair<Int?, Int?>>()
        val errors = mutableListOf<Exception?>()
        override fun onCameraReady() {}
        override fun onFrame(frame: ByteArray, width: Int?, height: Int?, rotation: Int) { frames += width to height }
        override fun onError(e: Exception?) { errors += e }
        override fun onPhotoTaken(photo: Bitmap) { photos += photo }
    }

    private val listener = Recorder()

    @After
    fun forgetImage() {
        // Device.image is shared between tests and set by launch; clearing it keeps one test's
        // picture from reaching the next.
        Device.image = null
    }

    /** A picture whose top half is red and bottom half blue. */
    private fun picture(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        // The two halves have different colours, so a rotation changes where each colour lies.
        for (y in 0 until height) for (x in 0 until width) setPixel(x, y, if (y < height / 2) Color.RED else Color.BLUE)
    }

    private fun launch(image: Bitmap, builder: BaseCameraFragment.Builder = BaseCameraFragment.Builder()): CameraFragment {
        Device.image = image
        // The permission is granted before the fragment attaches, so the fragment's permission
        // check passes from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Builder.build returns the base type, so a cast is needed to reach CameraFragment's
        // members; the listener is set before the fragment attaches.
        val fragment = builder.build() as CameraFragment
        fragment.setCallback(listener)
        // commitNow attaches the fragment synchronously, and the idle that follows runs any work
        // the fragment posted while it started.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun awaitMain(done: () -> Boolean) {
        // Waits at most 200 rounds of 10 ms, about 2 seconds, and returns quietly on timeout;
        // callers assert afterwards.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun captureDeliversAnUprightPhotoToTheListener() {
        val fragment = launch(picture(60, 80))

        fragment.requireView().findViewById<View>(R.id.captureButton)!!.performClick()
        awaitMain { listener.photos.isNotEmpty() }

        // The sensor reports the photo landscape, turned by 90 degrees; the listener gets it upright again.
        val photo = listener.photos.single()
        // The source picture is 60x80, and the photo must arrive at the same 60 wide by 80 tall.
        assertEquals(60 to 80, photo.width to photo.height)
        // After a successful capture the capture button must be enabled again.
        assertTrue(fragment.requireView().findViewById<View>(R.id.captureButton)!!.isEnabled)
    }

    @Test
    fun aFailedCaptureEnablesTheButtonAgain() {
        val fragment = launch(picture(60, 80))
        val button = fragment.requireView().findViewById<View>(R.id.captureButton)!!
        // The camera is stopped before the click so that the capture fails; the test then expects
        // the button to recover and no photo to arrive.
        fragment.stop()

        button.performClick()
        awaitMain { button.isEnabled }

        assertTrue(button.isEnabled)
        assertEquals(listOf<Bitmap>(), listener.photos)
    }

    @Test
    fun aPauseBeforeTheDeferredStartLeavesTheCameraStopped() {
        val fragment = launch(picture(90, 160))
        fun moveTo(state: Lifecycle.State) =
            fragment.parentFragmentManager.beginTransaction().setMaxLifecycle(fragment, state).commitNow()
        // Moving STARTED, RESUMED and then back to STARTED acts as a pause, and setReady(true)
        // comes only after that pause.
        moveTo(Lifecycle.State.STARTED)
        moveTo(Lifecycle.State.RESUMED)
        moveTo(Lifecycle.State.STARTED)
        fragment.setReady(true)

        // Advancing the looper clock by 300 ms lets any deferred start run; no frames at all means
        // the camera stayed stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(listOf<Pair<Int?, Int?>>(), listener.frames)
    }

    @Test
    fun flashTogglesBetweenOnAndOffWithItsIcon() {
        val fragment = launch(picture(90, 160), BaseCameraFragment.Builder().setFlashButtonVisible(true))
        val flash = fragment.requireView().findViewById<AppCompatImageView>(R.id.button_flash)!!

        flash.performClick()
        // The first click gives flashMode 1 with the on icon, the second gives 2 with the off
        // icon, and neither reports an error.
        assertEquals(1, fragment.flashMode)
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.drawable).createdFromResId)

        flash.performClick()
        assertEquals(2, fragment.flashMode)
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.drawable).createdFromResId)
        assertEquals(listOf<Exception?>(), listener.errors)
    }

    @Test
    fun switchingToTheFrontCameraHidesTheFlashButton() {
        val fragment = launch(picture(90, 160), BaseCameraFragment.Builder().setFlashButtonVisible(true))
        val flash = fragment.requireView().findViewById<View>(R.id.button_flash)!!
        assertEquals(View.VISIBLE, flash.visibility)

        fragment.requireView().findViewById<View>(R.id.button_facing)!!.performClick()

        // After the facing button is clicked, currentFacing is 1 and the flash button is hidden.
        assertEquals(1, fragment.currentFacing)
        assertEquals(View.GONE, flash.visibility)
        assertEquals(listOf<Exception?>(), listener.errors)
    }

    @Test
    fun templateKeysMustBeDistinctDefaultKeys() {
        val builder = BaseCameraFragment.Builder()
        // Three key sets must be rejected: a duplicate key, a key not among the defaults, and no
        // keys at all. The same builder is used afterwards, so a rejected call must leave it
        // usable.
        for (keys in listOf(arrayOf("id_template", "id_template"), arrayOf("id_template", "passport"), arrayOf())) {
            assertThrows(IllegalArgumentException::class.java) { builder.setTemplateKeys(*keys) }
        }

        val fragment = launch(picture(90, 160), builder.setTemplateKeys("a4_template", "face_template"))
        fragment.showTemplate("face_template", -1)

        val container = fragment.requireView().findViewById<ViewGroup>(R.id.lifecycle_template_container)!!
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(1, container.childCount)

        // A default key the builder did not register leaves the container empty.
        fragment.showTemplate("id_template", -1)
        // Showing a default key that the builder did not register removes the template that was
        // shown before.
        assertEquals(0, container.childCount)
    }

    @Test
    fun previewResolutionErrorFallsBackToThePictureSizeSelector() {
        // A 4:3 sensor offers no 16:9 preview size, so the camera starts again with the 4:3 selector.
        val fragment = launch(picture(60, 80))
        fragment.setReady(true)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(listOf<Exception?>(), listener.errors)
        assertTrue(listener.frames.isNotEmpty())
        // Frames report the sensor size, 80 wide by 60 tall, and are not turned upright the way
        // the photo is; their rotation is passed separately to onFrame.
        assertEquals(80 to 60, listener.frames.last())
    }
}
