package com.example.payangel

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.SimpleAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.app.payangelpro.R
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity

/**
 * Activity that starts a customer journey once camera permission is held, then returns its results
 * as JSON in the "data" extra with result code RESULT_CODE.
 */
class CustomerJourneySample : AppCompatActivity() {
    /**
     * Each completed journey is flattened into this map. Keys are never removed here, so a later
     * journey on the same instance overwrites entries rather than starting empty.
     */
    val responseFields = HashMap<String, String>()
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Set only inside the onStart callback, so it can still be uninitialised when onResume runs.
     */
    private lateinit var service: MjcsEventService

    val additionalData = HashMap<String, String>()
    var resultJson = ""
    var resultList = ArrayList<Map<String, String>>()
    var documentsSummary = ""

    companion object {
        /**
         * Checked in onRequestPermissionsResult to tell this camera request apart from any other
         * request.
         */
        const val REQ_PERMISSIONS: Int = 121
        const val RESULT_CODE: Int = 102
    }

    private val listener: e9.a_2 = object : e9.a_2 {
        // Attaches test additional data to the outgoing request
        override fun a(requestModifier: f9.x_2, requiredAction: app.action.NextAction): f9.x_2 {
            requestModifier.a().add(v1.a_2("ADDITIONAL_DATA_TEST", "ENT-706"))
            // The same instance is returned after the entry is added.
            return requestModifier
        }

        override fun b(error: f9.s_2) {
            val resultList = createErrorRows(error)
            val adapter = SimpleAdapter(
                applicationContext, resultList, R.layout.result_item,
                arrayOf("key", "value"), intArrayOf(R.id.lb_item_key, R.id.lb_item_value)
            )
        }

        override fun d(error: f9.s_2) {
            val resultList = createErrorRows(error)
            val adapter = SimpleAdapter(
                applicationContext, resultList, R.layout.result_item,
                arrayOf("key", "value"), intArrayOf(R.id.lb_item_key, R.id.lb_item_value)
            )
        }

        override fun e(info: c2.f_2) {
            Toast.makeText(
                this@CustomerJourneySample,
                "IEOS Server: ${info.a()} ",
                Toast.LENGTH_LONG
            )
                .show()
        }

        // Helper function to create error mappings list
        private fun createErrorRows(error: f9.s_2): List<Map<String, String>> {
            // Rows keep a fixed order: message, code, journey id. Each map uses the "key"/"value"
            // names that the result_item adapters bind.
            val rows = mutableListOf<Map<String, String>>()
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_error_message),
                    "value" to error.c()
                )
            )
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_error_code),
                    "value" to error.a().toString()
                )
            )
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_journey_id),
                    "value" to error.b()
                )
            )
            return rows
        } // End of createErrorRows

        override fun c(responseJourney: b2.a_2) {
            e9.c_2.e(
                "CustomerJourneySample",
                "onJourneyCompleted() -> Success"
            )
            print("=========== onJourneyCompleted ===> ${responseJourney.e()}")
            // Shadows the activity property of the same name; it is copied back once every row is
            // added.
            val resultList = mutableListOf<Map<String, String>>()
            // The `!!` means a null journey id or high-level result throws here instead of
            // producing a row.
            resultList.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_journey_id),
                    "value" to responseJourney.e()!!
                )
            )
            resultList.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_high_level_result),
                    "value" to responseJourney.a()!!
                )
            )
            // Values come from toString, so a getter that returns null is stored as the text
            // "null".
            responseFields["responseJourney.additionalData"] = additionalData.toString()
            responseFields["responseJourney.highLevelResult"] =
                responseJourney.a().toString()
            responseFields["responseJourney.highLevelResultEnum"] =
                responseJourney.b().toString()
            responseFields["responseJourney.initiatedDateTime"] =
                responseJourney.c().toString()
            responseFields["responseJourney.journeyId"] = responseJourney.e().toString()
            responseFields["responseJourney.processedDocuments"] =
                responseJourney.f().toString()
            responseFields["responseJourney.referenceNumber"] =
                responseJourney.h().toString()
            responseFields["responseJourney.resultDetailsMap"] =
                responseJourney.j().toString()

            // Every document writes the same keys, so with two documents the map keeps only the
            // second one's values.
            responseJourney.f()?.forEach { processedDocument ->
                responseFields["document.documentName"] =
                    processedDocument.b().toString()
                responseFields["document.documentSide"] =
                    processedDocument.c().toString()
                responseFields["document.documentType"] =
                    processedDocument.e().toString()
                responseFields["document.extractedFields"] =
                    processedDocument.f().toString()
                responseFields["document.scanDateTime"] =
                    processedDocument.k().toString()
                responseFields["document.documentCategory"] =
                    processedDocument.a().toString()
                responseFields["document.isValidated"] = processedDocument.n().toString()

                print("=====Whole responseJourney Res ===> $responseJourney")

                responseFields["highLevelResult"] = processedDocument.h().toString()
                responseFields["isValidated"] = processedDocument.n().toString()
                responseFields["issuingCountryName"] =
                    processedDocument.j().toString()
                responseFields["documentCategory"] = processedDocument.a().toString()
                responseFields["documentName"] = processedDocument.b().toString()
                responseFields["documentSide"] = processedDocument.c().toString()
                responseFields["scanDateTime"] = processedDocument.k().toString()
                responseFields["journeyId"] = responseJourney.e().toString()
                // A field is kept only when both its name and value are non-null. The name becomes
                // a top-level key, so a field named "journeyId" replaces the entry set just above.
                processedDocument.f()?.forEach { extractedField ->
                    extractedField.b()?.let { value ->
                        extractedField.a()?.let { name ->
                            responseFields[name] = value
                            resultList.add(
                                mapOf(
                                    "key" to name,
                                    "value" to value
                                )
                            )
                        }
                    }
                }
            }

            // Only responseFields goes into the JSON; the display rows in resultList are left out.
            resultJson = i8.e_2()
                .r(responseFields)
                .toString()

            this@CustomerJourneySample.resultList =
                resultList as ArrayList<Map<String, String>>
            this@CustomerJourneySample.documentsSummary = responseJourney.f().toString()

            println("KOTLIN - This is customer journey response: ${responseJourney.f()}")

            // The activity closes as soon as a journey completes, handing the JSON back to the
            // caller.
            val returnIntent = Intent()
            returnIntent.putExtra("data", resultJson)
            setResult(RESULT_CODE, returnIntent)
            finish()
        }
    }

    private val itemNamer: e9.f_2 = object : e9.f_2 {
        override fun a(definitions: List<c2.d_2>): String {
            Toast.makeText(
                this@CustomerJourneySample,
                "Name: ${definitions.firstOrNull()?.b()}",
                Toast.LENGTH_LONG
            ).show()
            // With an empty list the returned name is an empty string, and the toast reads "Name:
            // null".
            return definitions.firstOrNull()?.a() ?: ""
        }
    }

    private fun applyServiceListener() {
        // itemNamer is passed only while the "customer_journey_definition" preference is on;
        // otherwise null is passed.
        service.m(if (prefs.getBoolean("customer_journey_definition", false)) itemNamer else null)
    }

    private fun startJourney() {

        val request = f9.r_2.a_2(
            "https://poc.idscan.cloud/",
            v1.b_2(
                "YOUR_USERNAME",
                "YOUR_PASSWORD"
            )
        ).a()

        val injectedOptions = ScreenInjectionOptions(
            frontSide = prefs.getBoolean("screen_injection_front_side", false),
            backSide = prefs.getBoolean("screen_injection_back_side", false),
            selfie = prefs.getBoolean("screen_injection_selfie", false),
            liveness = prefs.getBoolean("screen_injection_liveness", false),
            passiveLiveness = prefs.getBoolean("screen_injection_passive_liveness", false),
            frontPoa = prefs.getBoolean("screen_injection_front_poa", false),
            nfc = prefs.getBoolean("screen_injection_nfc", false),
            loading = prefs.getBoolean("screen_injection_loading", false),
        )

        CustomerJourneyActivity.b(
            this,
            request,
            o1.a_2(injectedOptions),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_journey)
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Started here only when camera access is already granted; otherwise the start waits
            // for the permission result.
            startJourney()
        } else {
            ActivityCompat.requestPermissions(
                this,
                permissions,
                REQ_PERMISSIONS
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present
        menuInflater.inflate(R.menu.settings, menu)
        return true
    }

    override fun onDestroy() {
        // Reverses the onStart registration before teardown: l gets null in place of the listener,
        // then n receives this activity.
        service.l(null)
        service.n(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return if (item.itemId == R.id.action_settings) {
            val intent = Intent(this, s1.g_2::class.java)
            startActivity(intent)
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array (interrupted request) or a denial leaves the activity open with no
        // journey started.
        if (requestCode == REQ_PERMISSIONS && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            startJourney()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the preference so a change made in the settings screen applies on return. This
        // is skipped until onStart's callback has supplied the service.
        if (this::service.isInitialized) {
            applyServiceListener()
        }
    }

    override fun onStart() {
        super.onStart()
        // service is assigned only in this callback. The listener is attached before the namer
        // choice is applied.
        MjcsEventService.d(this) {
            service = it
            service.l(listener)
            applyServiceListener()
        }
    }
}
