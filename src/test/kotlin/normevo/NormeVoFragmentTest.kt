/*
 * Tests NormeVoFragment, which loads an image from its arguments or a cached bitmap, reports it
 * once it is ready, and reports it again when submit is pressed. Each test hosts the fragment in a
 * plain activity through show(), and every bitmap delivered to the listener, null included, is
 * collected in ready. Loading finishes on the main thread later, so the tests wait with awaitMain
 * until ready changes.
 */
package normevo

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.analysis.DocumentFrames.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NormeVoFragmentTest {

    private val ready = mutableListOf<Bitmap?>()

    private fun show(args: Bundle, cached: Bitmap?): NormeVoFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NormeVoFragment.newInstance(args)
        fragment.setCachedBitmap(cached)
        fragment.setListener(object : NormeVoFragment.ImageReadyListener {
            override fun onImageReady(fragment: NormeVoFragment, bitmap: Bitmap?, rotation: Int) {
                ready += bitmap
            }
        })
        // commitNow attaches the fragment synchronously, so its view exists when show returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun submitScalesToTheLimitThenRotates() {
        // A rotation of 90 degrees is passed in, and it is expected to swap width and height in
        // the submitted image.
        val args = Bundle().apply { putInt(ArgumentKeys.IMAGE_ROTATION, 90) }
        val fragment = show(args, Bitmap.createBitmap(4000, 3000, Bitmap.Config.RGB_565))
        // The condition is never true, so this always waits its full timeout and gives loading
        // time to finish before submit.
        awaitMain(1000) { false }

        fragment.requireView().findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        awaitMain { ready.isNotEmpty() }

        // 4000x3000 halved to 2000x1500, then rotated 90 degrees, gives the 1500x2000 expected
        // here.
        assertEquals(listOf(1500, 2000), ready.single()!!.let { listOf(it.width, it.height) })
    }

    @Test
    fun reportsNullWhenNothingLoads() {
        // With no URI and no cached bitmap, the fragment must still report once, with null.
        show(Bundle(), null)
        awaitMain { ready.isNotEmpty() }

        assertNull(ready.single())
    }

    @Test
    fun aFailedLoadShowsNoEarlierImageAndSubmitReportsNone() {
        // A file URI that does not exist makes the load fail; the cached 8x8 bitmap must not be
        // reported in its place, either on load or on submit.
        val missing = Bundle().apply { putParcelable(ArgumentKeys.IMAGE_URI, Uri.fromFile(File("/no/such.jpg"))) }
        val fragment = show(missing, Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565))
        awaitMain { ready.isNotEmpty() }

        fragment.requireView().findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        awaitMain { ready.size > 1 }

        assertEquals(listOf<Bitmap?>(null, null), ready)
    }
}
