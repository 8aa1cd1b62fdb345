/*
 * Checks journey model parsing, serialisation and request building without any network. Gson is
 * set up to handle only @Expose fields, and Metadata goes through MetadataTypeAdapter. Parcel
 * round trips call the models' CREATORs directly, and the multipart tests read each part's field
 * name from its Content-Disposition header.
 */
package app.journey3

import android.graphics.Bitmap
import android.os.Parcel
import app.action.NextAction
import app.action.QualityChecks.ScanStatus
import app.action.RequiredActionAttempt
import app.journey.model.JourneyResult
import app.journey2.JourneyConfig
import app.liveness2.PassiveLivenessError
import app.liveness2.ResponsePassiveLiveness
import app.scan.fillItem
import app.scan.result.ResultStatus
import app.state.ActionResultState
import app.state.AggregatedResult
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import model.CertificateEntry
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import verification.payload.ActionPartsBuilder
import verification.payload.MetadataFieldsBuilder
import verification.payload.VerificationResult

@RunWith(RobolectricTestRunner::class)
class JourneyModelsTest {
    private val gson = GsonBuilder().registerTypeAdapter(Metadata::class.java, MetadataTypeAdapter())
        .excludeFieldsWithoutExposeAnnotation().create()

    private fun names(parts: Collection<MultipartBody.Part>) =
        parts.map { it.headers!!["Content-Disposition"]!!.substringAfter("name=\"").substringBefore("\"") }.toSet()

    @Test
    fun requiredActionParserReadsAttemptSuffixesAndUnknownActions() {
        // The part before the colon selects the NextAction, and the suffix selects the attempt.
        val second = RequiredActionParser.parseRequiredAction("BACKSIDE:SECONDSCAN")
        assertEquals(NextAction.Back, second)
        assertTrue(second.isRetry)
        assertEquals(RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT, second.attempt)
        assertEquals(RequiredActionAttempt.REQUIRED_ACTION_THIRD_ATTEMPT, RequiredActionParser.parseRequiredAction("SELFIE:THIRDSCAN").attempt)
        // A string that carries both suffixes gives the second attempt.
        assertEquals(RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT, RequiredActionParser.parseRequiredAction("SELFIE:THIRDSCAN:SECONDSCAN").attempt)

        // An unknown suffix still gives Phase, but not as a retry, and actionString keeps the
        // whole text.
        val other = RequiredActionParser.parseRequiredAction("FRONTSIDE:OTHER")
        assertEquals(NextAction.Phase, other)
        assertFalse(other.isRetry)
        assertEquals("FRONTSIDE:OTHER", other.actionString)
        // Lowercase "frontside" is not recognised and gives Unknown.
        assertEquals(NextAction.Unknown, RequiredActionParser.parseRequiredAction("frontside"))
        assertEquals(NextAction.ProofOfAddress, RequiredActionParser.parseRequiredAction("ADDRESSDOCUMENT"))
    }

    @Test
    fun personEntryResultReadsQualityChecksNextActionAndTripleScanReason() {
        val entry = PersonEntryResult(
            requiredAction = "FRONTSIDE:SECONDSCAN",
            entryData = mapOf("QualityChecks.BlurCheck" to "Failed", "QualityChecks.GlareCheck" to "Passed", "TripleScanReason" to "Expired")
        )
        // "Failed" reads as BAD and "Passed" as GOOD; cropping has no entry and still reads as
        // GOOD.
        assertEquals(ScanStatus.BAD, entry.qualityChecks.sharpness)
        assertEquals(ScanStatus.GOOD, entry.qualityChecks.glare)
        assertEquals(ScanStatus.GOOD, entry.qualityChecks.cropping)
        assertEquals(NextAction.Finish, entry.nextRequiredAction)
        assertEquals(VerificationResult.EXPIRED, entry.tripleScanReason)
        // With an NFC required action there is no triple-scan reason, while a SELFIE entry without
        // the key gives UNKNOWN.
        assertNull(entry.copy(requiredAction = "NFC").tripleScanReason)
        assertEquals(VerificationResult.UNKNOWN, PersonEntryResult(requiredAction = "SELFIE").tripleScanReason)
    }

    @Test
    fun metadataAdapterFillsMissingFieldsAndWritesWhatItReads() {
        val empty = gson.fromJson("{}", Metadata::class.java)
        // An empty object gives empty strings, DefaultAction and SIMPLE.
        assertEquals(Metadata("", "", NextAction.DefaultAction, Metadata.MetadataType.SIMPLE), empty)

        val full = Metadata("Device", "Pixel", NextAction.Selfie, Metadata.MetadataType.COMPLEX)
        val json = gson.toJsonTree(full).asJsonObject
        // Step is written as the upper-case action name and Type as "Complex", and reading that
        // JSON back gives an equal object.
        assertEquals("SELFIE", json["Step"].asString)
        assertEquals("Complex", json["Type"].asString)
        assertEquals(full, gson.fromJson(json, Metadata::class.java))
    }

    @Test
    fun journeyResultParcelsAndSplitsItsDetails() {
        val result = gson.fromJson(
            """{"JourneyId":"j","HighLevelResult":"Refer","HighLevelResultDetails":["Age:Over18","a:b:c","bad:","Age:Under21"],
               "ProcessedDocuments":[{"DocumentName":"Passport","ExtractedFields":[{"Name":"N","Value":"V"}]}]}""",
            JourneyResult::class.java
        )
        // Of the details "Age:Over18", "a:b:c", "bad:" and "Age:Under21", only Age to Under21
        // remains: the three-part and empty-value entries are dropped, and the later Age replaces
        // the earlier one.
        assertEquals(mapOf("Age" to "Under21"), result.parseHighLevelResultDetails())
        assertEquals(VerificationResult.REFER, result.parseHighLevelResult())

        val parcel = Parcel.obtain().apply { result.writeToParcel(this, 0); setDataPosition(0) }
        val copy = JourneyResult.CREATOR.createFromParcel(parcel)
        assertEquals("j", copy.journeyId)
        assertEquals(result.parseHighLevelResultDetails(), copy.parseHighLevelResultDetails())
        assertEquals("V", copy.processedDocuments!!.single().extractedFields!!.single().value)
        // A default JourneyResult gives an empty map.
        assertEquals(emptyMap<String, String>(), JourneyResult().parseHighLevelResultDetails())
    }

    @Test
    fun journeyConfigParcelKeepsCertificatesAndFlags() {
        val config = JourneyConfig(
            "https://example.test/", Credentials("u", "p", token = "t"),
            listOf(CertificateEntry("example.test", "sha256/a"), CertificateEntry("example.test", "sha256/b")),
            "def", journeyId = "j", isSandboxMode = true
        )
        val parcel = Parcel.obtain().apply { config.writeToParcel(this, 0); setDataPosition(0) }
        val copy = JourneyConfig.CREATOR.createFromParcel(parcel)
        // Two pins for the same host are both kept, in their original order.
        assertEquals(listOf("sha256/a", "sha256/b"), copy.certificates.map { it.pin })
        assertEquals("t", copy.credentials.token)
        assertEquals(listOf("def", "j"), listOf(copy.journeyDefinitionId, copy.journeyId))
        assertTrue(copy.isSandboxMode)
    }

    @Test
    fun passiveLivenessResponseCopiesErrorsOntoItsWorkflow() {
        // With the error flag set, "LivenessFailed" is copied onto the workflow as hasError and
        // LIVENESS_FAILED. Any other text gives UNKNOWN, no error leaves hasError false, and
        // without a workflow apply returns null.
        val known = ResponsePassiveLiveness("LivenessFailed", true, workflow = PersonEntryResult()).apply()!!
        assertTrue(known.hasError)
        assertEquals(PassiveLivenessError.LIVENESS_FAILED, known.passiveLivenessError)
        assertEquals(PassiveLivenessError.UNKNOWN, ResponsePassiveLiveness("Other", workflow = PersonEntryResult()).apply()!!.passiveLivenessError)
        assertFalse(ResponsePassiveLiveness(workflow = PersonEntryResult()).apply()!!.hasError)
        assertNull(ResponsePassiveLiveness("LivenessFailed", true).apply())
    }

    @Test
    fun multipartBuildersNameEachFieldByIndex() {
        val details = listOf(ScanResult.ActionDetail(action = 1, result = 2, imageBytes = byteArrayOf(1)))
        // One action detail gives three parts, each named by its index in the list.
        assertEquals(
            setOf("ActionDetails[0].Action", "ActionDetails[0].Result", "ActionDetails[0].Image"),
            names(ActionPartsBuilder.buildActionParts(details))
        )
        val metadata = List(2) { Metadata("n$it", "v", NextAction.Nfc, Metadata.MetadataType.SIMPLE) }
        val fields = MetadataFieldsBuilder.buildMetadataFields(metadata)
        // Two metadata items give eight fields, Name, Value, Step and Type for each of indexes 0
        // and 1.
        assertEquals((0..1).flatMap { i -> listOf("Name", "Value", "Step", "Type").map { "Metadata[$i].$it" } }.toSet(), names(fields))
    }

    @Test
    fun documentRequestStartsWithItsDefaults() {
        val json = gson.toJsonTree(DocumentRequest()).asJsonObject
        // A new request starts with extraction 1, source 2 and returnImage 1, and with BranchCode
        // and Platform in that order.
        assertEquals(listOf(1, 2, 1), listOf("extraction", "source", "returnImage").map { json[it].asInt })
        assertEquals(listOf("BranchCode", "Platform"), json.getAsJsonArray("AdditionalData").map { (it as JsonObject)["Name"].asString })

        val built = gson.toJsonTree(DocumentScanBuilder().addDocumentImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)).build()).asJsonObject
        // A request built with an image has extraction 0, and its Code equals the code of its
        // first input image.
        assertEquals(0, built["extraction"].asInt)
        assertEquals(built.getAsJsonArray("InputImages")[0].asJsonObject["code"].asString, built["Code"].asString)
    }

    @Test
    fun fillItemMapsTheLivenessOutcome() {
        val action = object : ActionResultState.Action { override val code = 4 }
        val outcome = AggregatedResult(
            ResultStatus.Failed, listOf(ActionResultState(action, ResultStatus.Passed, null)), "ab\nc\n", ScanResult.FailureReason.BAD_ACTIONS
        )
        val filled = ScanResult(journeyId = "old", checksum = "x").fillItem("j", outcome)
        // The journeyId is replaced, the checksum "ab\nc\n" loses its newlines to become "abc",
        // Failed maps to 2 and BAD_ACTIONS to 2.
        assertEquals(listOf("j", 2, "abc", 2), listOf(filled.journeyId, filled.finalResult, filled.checksum, filled.failureReason))
        // The action with code 4 and a Passed result becomes the pair 4 to 1.
        assertEquals(listOf(4 to 1), filled.actionDetails!!.map { it.action to it.result })

        // Null inputs give the Undefined ordinal, failure reason 0, an empty checksum and no
        // action details.
        val empty = ScanResult().fillItem(null, null)
        assertEquals(listOf(ResultStatus.Undefined.ordinal, 0, ""), listOf(empty.finalResult, empty.failureReason, empty.checksum))
        assertNull(empty.actionDetails)
    }
}
