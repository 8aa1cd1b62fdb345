/*
 * Tests DocumentScannerActivity as the scanner sees it: the message chosen for each scanner type,
 * the result codes reported on cancel, back, missing permission and camera errors, and the help
 * panel. It also covers hiding the system bars, delivering a selfie, and passing a custom scanner
 * type through a parcel. Results go out through MjcsEventService, which setup binds through the
 * application shadow. The test's listener collects every error code and bitmap the service passes
 * on. Most tests grant the camera permission first and then launch the activity with a scanner
 * type extra through start().
 */
package com.wellenix.mjcs.scanner

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.WindowInsetsCompat
import app.analysis.AnalysisResult
import app.scan.ScannerType
import com.wellenix.mjcs.MjcsEventService
import core.R
import core.ScannerListener
import identity.scanner.ScanError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocumentScannerActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<Int>()
    private val bitmaps = mutableListOf<Bitmap>()
    /**
     * A real service instance created by Robolectric; its binder is what the activity receives
     * when it binds.
     */
    private val service = Robolectric.buildService(MjcsEventService::class.java).create().get()

    @Before
    fun bindService() {
        // Makes a bindService call for this component name connect to this service's binder, not
        // to a new instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MjcsEventService::class.java), service.onBind(null)
        )
        // Both onError and onFatalError append to one list, so the tests check only codes and
        // order, not which callback carried them.
        service.scannerListener = object : ScannerListener {
            override fun onImage(result: AnalysisResult) {}
            override fun onBitmap(bitmap: Bitmap) { bitmaps += bitmap }
            override fun onError(error: ScanError) { errors += error.code }
            override fun onFatalError(error: ScanError) { errors += error.code }
        }
    }

    private fun start(type: Int): DocumentScannerActivity {
        val intent = Intent(app, DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.scannerTypeExtra, type)
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(DocumentScannerActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachScannerTypeShowsItsMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Types 1 and 7 expect the same general message; 4 and 5 expect the front and back ID
        // messages.
        val expected = mapOf(
            1 to R.string.MJCS_scanning_message,
            4 to R.string.mjcs_scanning_front_id_message,
            5 to R.string.mjcs_scanning_back_id_message,
            7 to R.string.MJCS_scanning_message
        )
        for ((type, message) in expected) {
            start(type)
            // sScannerType is static, so this reads the type set by the launch just above.
            assertEquals(app.getString(message), DocumentScannerActivity.sScannerType.popupText())
        }
    }

    @Test
    fun cancelAndBackEachEndTheScannerWithCode6() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val cancelled = start(1)
        // Runs pending main-looper work so that the activity's single fragment has a view before
        // its cancel button is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        cancelled.supportFragmentManager.fragments.single().requireView().findViewById<View>(R.id.cancelButton)!!.performClick()
        assertTrue(cancelled.isFinishing)
        assertEquals(listOf(6), errors)

        val backed = start(1)
        backed.onBackPressed()
        assertTrue(backed.isFinishing)
        // Errors accumulate across both launches, so back adds a second 6 after the first.
        assertEquals(listOf(6, 6), errors)
    }

    @Test
    fun stopClosesTheHelp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val motion = start(1).supportFragmentManager.fragments.single().requireView().findViewById<MotionLayout>(R.id.motion_layout)!!
        // The motion layout's transitions run on the real clock.
        fun settle(helpShown: Boolean) = repeat(100) {
            if ((motion.currentState == R.id.help_constraint_set) != helpShown) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        }
        // Lets a second of posted main-looper work run before the help animation is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        motion.findViewById<View>(R.id.lottie_help_animation)!!.performClick()
        settle(true)
        assertEquals(R.id.help_constraint_set, motion.currentState)

        motion.findViewById<View>(R.id.stop_button)!!.performClick()
        settle(false)
        assertEquals(R.id.fotoapparat_constraint_set, motion.currentState)
    }

    @Test
    fun theScannerHidesTheSystemBarsWhenItsWindowRegainsFocus() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = start(1)
        activity.onWindowFocusChanged(true)
        // A zero result after masking means none of the system bar types is still requested as
        // visible.
        assertEquals(0, activity.window.insetsController!!.requestedVisibleTypes and WindowInsetsCompat.Type.systemBars())
    }

    @Test
    fun finishesWithCode21WithoutCameraPermission() {
        // Without the camera permission, the first launch finishes straight away.
        assertTrue(start(1).isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(DocumentScannerActivity::class.java).setup()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // The permission is revoked while the activity is running, and the pause and resume cycle
        // must make it finish.
        controller.pause().resume()

        assertTrue(controller.get().isFinishing)
        // Only one code 21 is recorded across both launches.
        assertEquals(listOf(21), errors)
    }

    @Test
    fun deliversASelfieThroughTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.scannerTypeExtra, 7)
            .putExtra("scannerCustom", ScannerType.Factory.createSelfie(0))
        val activity = Robolectric.buildActivity(DocumentScannerActivity::class.java, intent).setup().get()

        // Hands the activity a photo directly, as if the camera had taken it.
        activity.onPhotoTaken(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

        // The photo must reach the listener exactly once, and the activity must finish.
        assertEquals(1, bitmaps.size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCustomTypeCrossesTheParcelAndTheNextPlainLaunchIsNotGivenIt() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val custom = ScannerType.Factory.createPassiveLiveness(480, 640).apply {
            setCameraSwitchVisible(true)
            setPopupText("Look here")
        }
        val intent = Intent(app, DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.scannerTypeExtra, 7)
            .putExtra("scannerCustom", custom)
        // The intent travels as a parcel, as it does between processes.
        val parcel = Parcel.obtain().apply { intent.writeToParcel(this, 0); setDataPosition(0) }
        Robolectric.buildActivity(DocumentScannerActivity::class.java, Intent.CREATOR.createFromParcel(parcel)).setup()

        with(DocumentScannerActivity.sScannerType) {
            // Width 480, height 640, the camera switch flag and the popup text must all survive
            // the parcel.
            assertEquals(listOf(480, 640, true, "Look here"), listOf(targetWidth, targetHeight, isCameraSwitchVisible(), popupText()))
        }

        // A plain launch with no extras must replace the static type with the default capture
        // type, not keep the custom one.
        Robolectric.buildActivity(DocumentScannerActivity::class.java).setup()
        assertEquals(ScannerType.CaptureType.DEFAULT, DocumentScannerActivity.sScannerType.type)
    }

    @Test
    fun aCameraErrorWithoutMessageEndsTheScannerWithCode5() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = start(1)

        // A camera error with no exception must still finish the scanner and report code 5.
        activity.onError(null)

        assertTrue(activity.isFinishing)
        assertEquals(listOf(5), errors)
    }
}
