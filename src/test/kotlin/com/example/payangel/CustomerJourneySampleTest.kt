/*
 * End-to-end and unit checks of the sample activity that sits between the Flutter host and the
 * journey screen. Each test builds an event service and registers its binder with the shadow
 * application, so the sample's bindService reaches that instance. Calls made directly on the
 * service then play the journey's events: results, errors, definitions and uploads. Robolectric
 * records started activities instead of running them, so each test builds the next screen from the
 * intent the previous one recorded and feeds results back by hand. Settings live in the default
 * shared preferences, while the chosen definition id goes to PreferencesProvider's store.
 */
package com.example.payangel

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.journey2.JourneyConfig
import app.journey2.JourneyError
import app.journey2.MetadataFactory
import app.scan.PreferencesProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import core.JourneyDefinitionMapper
import io.fotoapparat.hardware.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import app.camera.CameraFragment
import normevo.NormeVoFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.journey3.idleMainUntil
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.app.payangelpro.R
import identityserver.IdentityServer
import o1.InjectedScreen
import s1.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class CustomerJourneySampleTest {

    /**
     * JUnit makes a new instance for every test, so every test gets its own service and binding.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The binder is registered before any sample is built; without it the sample's bind request
     * would find no service.
     */
    private val service = Robolectric.buildService(MjcsEventService::class.java).create().get().also {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MjcsEventService::class.java), it.onBind(null),
        )
    }

    /**
     * Camera grants stay on the shadow application for the rest of the test, so a later launch
     * without the grant still sees an earlier one.
     */
    private fun launch(granted: Boolean = true): CustomerJourneySample {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(CustomerJourneySample::class.java).setup().get()
    }

    /** The journey screens the sample started since the last call. */
    private fun startedJourneys(sample: CustomerJourneySample) =
        generateSequence { shadowOf(sample).nextStartedActivity }
            .filter { it.component?.className == CustomerJourneyActivity::class.java.name }.toList()

    /**
     * Full path: a Flutter call starts the sample, the sample starts a two-sided journey against a
     * local server, and the flattened JSON returns to Flutter as the call's reply.
     */
    @Test
    fun launchActivityRunsAJourneyThroughTheChooserAndAnswersFlutterWithItsJson() {
        // The server holds one user and two definitions and reports one extracted field, which
        // must appear in the final JSON.
        val server = IdentityServer().start().addUser("YOUR_USERNAME", "YOUR_PASSWORD")
        server.addDefinition("def-1", "Id card", "FRONTSIDE", "BACKSIDE").addDefinition("def-2", "Selfie", "FRONTSIDE", "SELFIE")
        server.extractedFields["LastName"] = "Lovelace"
        try {
            // Turning the chooser setting on lets the sample pick a definition from the two
            // offered instead of leaving the choice open.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customer_journey_base_url", server.baseUrl)
                .putBoolean("customer_journey_definition", true).commit()
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // This white bitmap is the picture the camera delivers; it is cleared in finally so
            // later tests do not inherit it.
            Device.image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val answers = mutableListOf<Any?>()
            // The reply callback only runs once the main activity receives the sample's result, so
            // answers stays empty until then.
            main.flutterEngine.dartExecutor.binaryMessenger.send("flutter.native/helper", "launchActivity") { answers.add(it) }
            val launched = shadowOf(main).nextStartedActivityForResult
            val sample = Robolectric.buildActivity(CustomerJourneySample::class.java, launched.intent).setup().get()
            // Exactly one journey screen must have been started; single() fails on none or
            // several.
            val journey = Robolectric.buildActivity(CustomerJourneyActivity::class.java, startedJourneys(sample).single()).setup().get()

            // check throws with the step name when the main looper never reaches the condition.
            fun await(what: String, done: () -> Boolean) = check(idleMainUntil(done)) { "timed out waiting for $what" }
            val shown = { journey.supportFragmentManager.findFragmentById(R.id.journey_fragment_container) }
            for (side in listOf("FRONTSIDE", "BACKSIDE")) {
                // Each side is awaited by its toast text and by the camera fragment being shown,
                // so the capture hits the right step.
                await(side) { ShadowToast.getTextOfLatestToast() == "IEOS Server: $side " && shown() is CameraFragment }
                (shown() as CameraFragment).capturePhoto()
                await("$side preview") { shown() is NormeVoFragment }
                // The preview's submit button confirms the photo and moves the journey to the next
                // step.
                shown()!!.requireView().findViewById<View>(R.id.submitButton)!!.performClick()
            }
            // The sample finishes with code 102 once the journey result arrives.
            await("result 102") { shadowOf(sample).resultCode == CustomerJourneySample.RESULT_CODE }

            // Feeding the sample's result back to the main activity is what triggers the pending
            // Flutter reply.
            shadowOf(main).receiveResult(launched.intent, shadowOf(sample).resultCode, shadowOf(sample).resultIntent)
            val json = JsonParser.parseString(answers.single() as String).asJsonObject
            assertEquals("Passed", json["responseJourney.highLevelResult"].asString)
            assertEquals("Lovelace", json["LastName"].asString)
            assertTrue(json["journeyId"].asString.isNotEmpty())
            // The map's own text is the failure message, so a missing side shows what the map did
            // hold.
            assertTrue(json["responseJourney.resultDetailsMap"].asString, json["responseJourney.resultDetailsMap"].asString.contains("BACKSIDE"))
        } finally {
            Device.image = null
            server.stop()
        }
    }

    @Test
    fun journeyStartsOnlyOnceTheCameraIsGrantedWithTheBaseUrlSetting() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("customer_journey_base_url", "http://127.0.0.1:9/api/").commit()
        val sample = launch(granted = false)
        assertEquals(Manifest.permission.CAMERA, shadowOf(sample).lastRequestedPermission.requestedPermissions.single())
        val camera = arrayOf<String?>(Manifest.permission.CAMERA)
        // A denied answer and an empty answer (an interrupted request) must both leave the journey
        // unstarted.
        sample.onRequestPermissionsResult(121, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        sample.onRequestPermissionsResult(121, camera, intArrayOf())
        assertEquals(emptyList<Any>(), startedJourneys(sample))

        // The grant is set on the shadow application as well as reported in the result, so a
        // permission check made by the sample agrees with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        sample.onRequestPermissionsResult(121, camera, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val started = startedJourneys(sample).single()
        // The config is found by type among all extras, so the test does not depend on its extra
        // key.
        val config = started.extras!!.keySet().map { started.extras!!.get(it) }.filterIsInstance<JourneyConfig>().single()
        // The base-URL preference reaches the journey config unchanged.
        assertEquals("http://127.0.0.1:9/api/", config.baseUrl)
    }

    @Test
    fun completedJourneyReturnsItsFlattenedResultWithCode102() {
        val sample = launch()
        // The payload holds one document with three fields, the last of which has no value.
        val result = Gson().fromJson(
            """{"JourneyId":"j-7","HighLevelResult":"Passed","ProcessedDocuments":[{"DocumentName":"Passport",
            "ExtractedFields":[{"Name":"FirstName","Value":"Ada"},{"Name":"LastName","Value":"Lovelace"},
            {"Name":"MiddleName"}]}]}""",
            JourneyResult::class.java,
        )

        // Dispatching the result through the service reaches the bound sample, which answers at
        // once.
        service.dispatch(result)

        assertEquals(CustomerJourneySample.RESULT_CODE, shadowOf(sample).resultCode)
        assertTrue(sample.isFinishing)
        // The flattened JSON travels as the data extra. It carries the journey id, the high-level
        // result, the document name and one key per extracted field named by its Name.
        val json = JsonParser.parseString(shadowOf(sample).resultIntent.getStringExtra("data")).asJsonObject
        assertEquals("j-7", json["journeyId"].asString)
        assertEquals("Passed", json["responseJourney.highLevelResult"].asString)
        assertEquals("Passport", json["documentName"].asString)
        assertEquals("Ada", json["FirstName"].asString)
        assertEquals("Lovelace", json["LastName"].asString)
        // A field without a Value is left out instead of being written as null.
        assertFalse(json.has("MiddleName"))
    }

    @Test
    fun journeyErrorsAreShownAndAFatalOneEndsTheSampleWithoutData() {
        val sample = launch()
        // Each dialog row is a map, and its value entry is the text shown; rows come in the order
        // message, code, journey id.
        fun shownRows() = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.let { rows ->
            (0 until rows.count).map { (rows.getItem(it) as Map<*, *>)["value"] }
        }
        // A 9999 error is only shown; the sample keeps running.
        service.handleCustomerJourneyError(JourneyError(9999, "Network down", "j-1"))
        assertEquals(listOf("Network down", "9999", "j-1"), shownRows())
        assertFalse(sample.isFinishing)

        // Code 4 is handled as fatal here: after the dialog's positive button the sample finishes.
        service.handleCustomerJourneyError(JourneyError(4, "User left", "j-1"))
        assertEquals(listOf("User left", "4", "j-1"), shownRows())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's click is handled through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sample.isFinishing)
        // A fatal end returns RESULT_CANCELED with no data instead of code 102.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sample).resultCode)
    }

    @Test
    fun destroyReleasesTheServiceBindingAndNeedsNoCallback() {
        // Destroying the sample must release its binding to the service.
        Robolectric.buildActivity(CustomerJourneySample::class.java).setup().destroy()
        assertEquals(emptyList<Any>(), shadowOf(app).boundServiceConnections)
        // With the component unbindable no connection callback ever arrives. Destroy must still
        // finish without one.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MjcsEventService::class.java))
        Robolectric.buildActivity(CustomerJourneySample::class.java).setup().destroy()
    }

    @Test
    fun eventsQueuedForAnUnsetListenerReachItOnce() {
        // Definitions sent while no mapper is set are held back.
        service.handleJourneyDefinitions(emptyList())
        launch()
        var served = 0
        // served counts chooseDefinitionId calls: setting the mapper delivers the held
        // definitions, and clearing it afterwards must not deliver them again.
        service.journeyDefinitionMapper = object : JourneyDefinitionMapper {
            override fun chooseDefinitionId(definitions: List<JourneyDefinition>) = "".also { served++ }
        }
        service.journeyDefinitionMapper = null
        assertEquals(1, served)
    }

    @Test
    fun uploadsGetTheTestAdditionalDataAndTheChooserFollowsItsSetting() {
        launch()
        // The sample's upload hook fills the metadata with one fixed entry, compared here as Gson
        // JSON.
        val document = service.dispatch(MetadataFactory())
        assertEquals("""[{"Name":"ADDITIONAL_DATA_TEST","Value":"ENT-706"}]""", Gson().toJson(document.metadata))

        val definitions = listOf(
            JourneyDefinition("def-1", "Passport", 0, 0, "", true, emptyList()),
            JourneyDefinition("def-2", "Licence", 0, 0, "", true, emptyList()),
        )
        // With the chooser setting off, offered definitions are not answered and no id is stored.
        service.handleJourneyDefinitions(definitions)
        assertFalse(PreferencesProvider.getPreferences(app).contains("journeyDefId"))

        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("customer_journey_definition", true).commit()
        // A new sample reads the setting at launch, so it is launched again after the setting
        // changes.
        launch()
        service.handleJourneyDefinitions(definitions)
        // With the setting on, the first of the two definitions is chosen and stored under
        // journeyDefId.
        assertEquals("def-1", PreferencesProvider.getPreferences(app).getString("journeyDefId", null))
    }

    @Test
    fun aSettingsChangeReachesTheJourneysScreenInjection() {
        val server = IdentityServer().start().addUser("YOUR_USERNAME", "YOUR_PASSWORD")
        server.addDefinition("def-1", "Passport", "FRONTSIDE")
        try {
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customer_journey_base_url", server.baseUrl).commit()
            val sample = launch(granted = false)
            // Settings open from the sample's menu; the settings screen is then built from the
            // recorded intent.
            shadowOf(sample).clickMenuItem(R.id.action_settings)
            val opened = generateSequence { shadowOf(sample).nextStartedActivity }.single { it.component?.className == SettingsActivity::class.java.name }
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, opened).setup().get()
            val screen = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
            // Only the front-side injection switch is turned on; finishing the settings screen
            // leaves the value stored.
            screen.findPreference<SwitchPreferenceCompat>("screen_injection_front_side")!!.isChecked = true
            settings.finish()

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // The journey starts only now, so it reads the setting changed above.
            sample.onRequestPermissionsResult(121, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            val journey = Robolectric.buildActivity(CustomerJourneyActivity::class.java, startedJourneys(sample).single()).setup().get()

            var injected: InjectedScreen? = null
            // The journey's calls to the local server complete off the main thread, so the main
            // looper is idled every 20 ms until the injected screen appears or 10 s have passed.
            val deadline = System.currentTimeMillis() + 10_000
            while (injected == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                injected = journey.supportFragmentManager.fragments.filterIsInstance<InjectedScreen>().firstOrNull()
                Thread.sleep(20)
            }
            // The injected screen's title names the step it stands in for.
            assertEquals("FRONTSIDE", injected!!.requireView().findViewById<TextView>(com.wellenix.mjcs.R.id.injected_title)!!.text.toString())
        } finally {
            server.stop()
        }
    }
}
