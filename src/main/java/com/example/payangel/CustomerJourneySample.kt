/*
 * Launches a customer journey that scans documents once camera permission is granted, and turns
 * its outcome into an activity result. On each start the activity binds an event service and gives
 * it a listener and, depending on a preference, a definition mapper. The listener reacts to
 * journey steps, errors and the final result. Default shared preferences set the server address
 * and which screens are injected into the journey. On a result, the listener flattens journey and
 * document fields into responseFields, serializes them as JSON and finishes with RESULT_CODE.
 */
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.journey2.JourneyConfig
import app.journey2.JourneyError
import app.journey2.MetadataFactory
import app.journey3.Credentials
import app.journey3.KeyValueEntry
import com.app.payangelpro.R
import com.google.gson.Gson
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import core.CustomerJourneyListener
import core.JourneyDefinitionMapper
import journey.JourneyStep

class CustomerJourneySample : AppCompatActivity() {
    /**
     * Flat key-value map filled by onJourneyResult and serialized into resultJson. It lasts as
     * long as the activity and is never cleared in this class.
     */
    val responseFields = HashMap<String, String>()
    /**
     * Lazy, so getDefaultSharedPreferences runs on first use, after the activity has a context,
     * rather than at construction.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Assigned only inside the startAndBind callback in onStart. Every other use first checks
     * isInitialized, because the callback may not have run yet.
     */
    private lateinit var service: MjcsEventService

    /**
     * Its toString is copied into responseFields under "responseJourney.additionalData" on each
     * result.
     */
    val additionalData = HashMap<String, String>()
    var resultJson = ""
    /**
     * Replaced by onJourneyResult with the rows built there: journey id, high-level result, then
     * one row per named extracted field.
     */
    var resultList = ArrayList<Map<String, String>>()
    var documentsSummary = ""

    companion object {
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        const val REQ_PERMISSIONS: Int = 121
        /**
         * Result code set together with the JSON extra when a journey completes, so callers
         * compare against this value rather than RESULT_OK.
         */
        const val RESULT_CODE: Int = 102
    }

    /**
     * Attached to the service in onStart's bind callback and detached in onDestroy. Its callbacks
     * use this activity's context, strings and finish().
     */
    private val listener: CustomerJourneyListener = object : CustomerJourneyListener {
        // Attaches test additional data to the outgoing request
        override fun onDocument(requestModifier: MetadataFactory, requiredAction: app.action.NextAction): MetadataFactory {
            // The entry is appended to the factory's existing metadata list, and the same factory
            // is returned, so entries already present stay.
            requestModifier.metadata.add(KeyValueEntry("ADDITIONAL_DATA_TEST", "ENT-706"))
            return requestModifier
        }

        // The journey screen stays open after an error, with its retry, so the rows are only shown.
        override fun onError(error: JourneyError) {
            // This local list shadows the activity's resultList, so error rows never replace the
            // stored result rows.
            val resultList = createErrorRows(error)
            // The "key" and "value" entries of each row map bind to the two text views of
            // result_item.
            val adapter = SimpleAdapter(
                applicationContext, resultList, R.layout.result_item,
                arrayOf("key", "value"), intArrayOf(R.id.lb_item_key, R.id.lb_item_value)
            )
            // No click handler is passed for the rows, so tapping one does nothing and only OK
            // closes the dialog.
            AlertDialog.Builder(this@CustomerJourneySample).setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null).show()
        }

        // A fatal error ends the journey: once its rows are dismissed, the activity finishes with
        // RESULT_CANCELED and no data.
        override fun onFatalError(error: JourneyError) {
            val resultList = createErrorRows(error)
            val adapter = SimpleAdapter(
                applicationContext, resultList, R.layout.result_item,
                arrayOf("key", "value"), intArrayOf(R.id.lb_item_key, R.id.lb_item_value)
            )
            // The listener is set on dismiss, not on the button, so OK, back or an outside tap all
            // run finish().
            AlertDialog.Builder(this@CustomerJourneySample).setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null).setOnDismissListener { finish() }.show()
        }

        override fun onJourneyStep(info: JourneyStep) {
            // Shown once for every step, with that step's requiredAction as text.
            Toast.makeText(
                this@CustomerJourneySample,
                "IEOS Server: ${info.requiredAction} ",
                Toast.LENGTH_LONG
            )
                .show()
        }

        // Helper function to create error mappings list
        private fun createErrorRows(error: JourneyError): List<Map<String, String>> {
            // Always three rows in a fixed order: message, code converted to text, then journey
            // id.
            val rows = mutableListOf<Map<String, String>>()
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_error_message),
                    "value" to error.message
                )
            )
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_error_code),
                    "value" to error.code.toString()
                )
            )
            rows.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_journey_id),
                    "value" to error.journeyId
                )
            )
            return rows
        } // End of createErrorRows

        override fun onJourneyResult(responseJourney: JourneyResult) {
            e9.SdkLog.debug(
                "CustomerJourneySample",
                "onJourneyCompleted() -> Success"
            )
            print("=========== onJourneyCompleted ===> ${responseJourney.journeyId}")
            // This local list shadows the activity field and is copied back to it near the end of
            // this method.
            val resultList = mutableListOf<Map<String, String>>()
            // journeyId and highLevelResult must be non-null; the !! throws otherwise, before
            // anything is stored or returned.
            resultList.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_journey_id),
                    "value" to responseJourney.journeyId!!
                )
            )
            resultList.add(
                mapOf(
                    "key" to getString(R.string.customer_journey_high_level_result),
                    "value" to responseJourney.highLevelResult!!
                )
            )
            // Journey-level entries use the "responseJourney." prefix. toString on a null value
            // stores the text "null" rather than skipping the key.
            responseFields["responseJourney.additionalData"] = additionalData.toString()
            responseFields["responseJourney.highLevelResult"] =
                responseJourney.highLevelResult.toString()
            responseFields["responseJourney.highLevelResultEnum"] =
                responseJourney.parseHighLevelResult().toString()
            responseFields["responseJourney.initiatedDateTime"] =
                responseJourney.initiatedDateTime.toString()
            responseFields["responseJourney.journeyId"] = responseJourney.journeyId.toString()
            responseFields["responseJourney.processedDocuments"] =
                responseJourney.processedDocuments.toString()
            responseFields["responseJourney.referenceNumber"] =
                responseJourney.referenceNumber.toString()
            responseFields["responseJourney.resultDetailsMap"] =
                responseJourney.parseHighLevelResultDetails().toString()

            // Each document writes the same keys, so with two documents the "document.*" and
            // unprefixed entries end up holding the second document's values. A null document list
            // skips the loop.
            responseJourney.processedDocuments?.forEach { processedDocument ->
                responseFields["document.documentName"] =
                    processedDocument.documentName.toString()
                responseFields["document.documentSide"] =
                    processedDocument.documentSide.toString()
                responseFields["document.documentType"] =
                    processedDocument.documentType.toString()
                responseFields["document.extractedFields"] =
                    processedDocument.extractedFields.toString()
                responseFields["document.scanDateTime"] =
                    processedDocument.scanDateTime.toString()
                responseFields["document.documentCategory"] =
                    processedDocument.documentCategory.toString()
                responseFields["document.isValidated"] = processedDocument.isValidated.toString()

                print("=====Whole responseJourney Res ===> $responseJourney")

                // Unprefixed copies of the document fields, written next to the prefixed ones.
                // journeyId is the same on every pass.
                responseFields["highLevelResult"] = processedDocument.highLevelResult.toString()
                responseFields["isValidated"] = processedDocument.isValidated.toString()
                responseFields["issuingCountryName"] =
                    processedDocument.issuingCountryName.toString()
                responseFields["documentCategory"] = processedDocument.documentCategory.toString()
                responseFields["documentName"] = processedDocument.documentName.toString()
                responseFields["documentSide"] = processedDocument.documentSide.toString()
                responseFields["scanDateTime"] = processedDocument.scanDateTime.toString()
                responseFields["journeyId"] = responseJourney.journeyId.toString()
                // A field is added only when both its name and value are non-null. Each name
                // becomes a top-level key, so a field named "journeyId" would replace the entry
                // written above, and the same name in a later document overwrites the earlier one.
                processedDocument.extractedFields?.forEach { extractedField ->
                    extractedField.value?.let { value ->
                        extractedField.name?.let { name ->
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

            // Serialized as one flat JSON object whose values are all strings.
            resultJson = Gson()
                .toJson(responseFields)

            // The cast holds because mutableListOf creates a java.util.ArrayList on the JVM.
            this@CustomerJourneySample.resultList =
                resultList as ArrayList<Map<String, String>>
            this@CustomerJourneySample.documentsSummary = responseJourney.processedDocuments.toString()

            println("KOTLIN - This is customer journey response: ${responseJourney.processedDocuments}")

            // The JSON travels in the "data" extra. setResult comes before finish() so the caller
            // receives it.
            val returnIntent = Intent()
            returnIntent.putExtra("data", resultJson)
            setResult(RESULT_CODE, returnIntent)
            finish()
        }
    }

    private val itemNamer: JourneyDefinitionMapper = object : JourneyDefinitionMapper {
        // Shows the first definition's name and returns its id, so the first entry in list order
        // is always chosen. An empty list shows "Name: null" and returns an empty id.
        override fun chooseDefinitionId(definitions: List<JourneyDefinition>): String {
            Toast.makeText(
                this@CustomerJourneySample,
                "Name: ${definitions.firstOrNull()?.name}",
                Toast.LENGTH_LONG
            ).show()
            return definitions.firstOrNull()?.journeyDefinitionId ?: ""
        }
    }

    private fun applyServiceListener() {
        // The mapper is installed only while the "customer_journey_definition" preference is on;
        // otherwise it is set to null. This runs from the bind callback and from onResume, so a
        // change made in the settings screen takes effect on return.
        service.journeyDefinitionMapper = if (prefs.getBoolean("customer_journey_definition", false)) itemNamer else null
    }

    private fun startJourney() {

        // The base URL comes from preferences, with a built-in default when none is saved.
        val request = JourneyConfig.JourneyConfigBuilder(
            prefs.getString("customer_journey_base_url", "https://poc.idscan.cloud/")!!,
            Credentials(
                "YOUR_USERNAME",
                "YOUR_PASSWORD"
            )
        ).build()

        // Each flag defaults to false, so with no saved settings no screen is injected. The flags
        // are read once here, so settings changed later don't reach a journey already started.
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

        // The config and an InjectingJourneyFactory built from the options are handed to
        // CustomerJourneyActivity.start.
        CustomerJourneyActivity.start(
            this,
            request,
            o1.InjectingJourneyFactory(injectedOptions),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_journey)
        // Camera is the only permission requested.
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // If permission is already granted the journey starts at once; otherwise it starts from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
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
        // Reverses the onStart registration before teardown, once its callback has supplied the
        // service: the listener is cleared, then the binding is released.
        if (this::service.isInitialized) {
            service.customerJourneyListener = null
            service.unbindFrom(this)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return if (item.itemId == R.id.action_settings) {
            val intent = Intent(this, s1.SettingsActivity::class.java)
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

        // Only the first result is checked, matching the single permission asked for. A denial or
        // an empty result leaves the activity open with no journey started.
        if (requestCode == REQ_PERMISSIONS && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            startJourney()
        }
    }

    override fun onResume() {
        super.onResume()
        // Guarded because onResume can run before the bind callback has delivered the service; in
        // that case the callback applies the mapper itself.
        if (this::service.isInitialized) {
            applyServiceListener()
        }
    }

    override fun onStart() {
        super.onStart()
        // Binds on every start. The callback stores the service first, because attaching the
        // listener and mapper both read service.
        MjcsEventService.startAndBind(this) {
            service = it
            service.customerJourneyListener = listener
            applyServiceListener()
        }
    }
}
