/*
 * Stand-in for the remote identity server that app.journey3.JourneyClient talks to (the paths of
 * app.journey3.EnterpriseApi). An OkHttp MockWebServer on loopback with a dispatcher that keeps
 * each journey's state: it issues tokens on login and checks them, serves the journey definitions
 * it was configured with, answers each submission with the next step of the chosen definition,
 * counts attempts at a step, and builds the journey result from what was submitted. It also stands for
 * the chip reader's server at the NFC flow's base URL: a read session sent there with the journey's
 * access key passes the journey's NFC step. Started with https, it serves TLS with a certificate the
 * JVM's default trust store is pointed at.
 */
package identityserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Routes each request in dispatch, which is synchronized so the shared maps change one request at
 * a time: a set socketPolicy answers everything, the token and chip-session paths need no login,
 * and every other path needs a known token in Authorization and, except datachecks, the Cookie
 * token=<token>. A journey is made on its first upload, keyed by personalEntryId, with the
 * definition whose id its AdditionalData names or else the first one. Each step handler answers
 * 409 unless the journey's current step is its own, then calls submit, which moves to the next
 * step on a pass or the third attempt.
 */
class IdentityServer : Dispatcher() {
    /** A journey definition: its id, name and entry steps in order (FRONTSIDE, SELFIE, ...). */
    class Definition(val id: String, val name: String, val steps: List<String>)

    private class Step(val action: String, val passed: Boolean, val attempts: Int, val failure: String?)

    private class Journey(val id: String, val definition: Definition) {
        val started: String = Instant.now().toString()
        var index = 0
        var attempts = 0
        val steps = mutableListOf<Step>()
        val documents = JsonArray()
        val additionalData = linkedMapOf<String, String>()
        val current get() = definition.steps.getOrElse(index) { "NONE" }
    }

    private val server = MockWebServer()
    private val gson = Gson()
    private val users = mutableMapOf<String, String>()
    private val tokens = mutableSetOf<String>()
    private val definitions = mutableListOf<Definition>()
    private val journeys = mutableMapOf<String, Journey>()

    /** Names of the quality checks an image fails (e.g. "BlurCheck"); an image failing any is rejected. */
    @Volatile var imageCheck: (ByteArray) -> Set<String> = { emptySet() }

    /** What the server reads from a document side (DocumentNumber, BirthDate, ...). */
    val extractedFields = mutableMapOf<String, String>()

    /** Entries added to every answer's EntryData, e.g. the liveness settings. */
    val settings = mutableMapOf<String, String>()

    /** The fields of each liveness submission, in the order they came. */
    val livenessSubmissions = mutableListOf<Map<String, String>>()

    /** When set, every request is answered with this socket behaviour instead (timeouts, drops). */
    @Volatile var socketPolicy: SocketPolicy? = null

    val baseUrl: String get() = server.url("/api/").toString()

    fun start(https: Boolean = false): IdentityServer = apply {
        server.dispatcher = this
        if (https) server.useHttps(tls.sslSocketFactory(), false)
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    fun stop() = server.shutdown()

    fun addUser(username: String, password: String) = apply { users[username] = password }

    fun addDefinition(id: String, name: String, vararg steps: String) =
        apply { definitions.add(Definition(id, name, steps.toList())) }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        socketPolicy?.let { return MockResponse().setSocketPolicy(it) }
        val path = request.requestUrl!!.encodedPath.removePrefix("/api/")
        if (path == "token") return login(request)
        if (path == READID_SESSIONS) return readIdSession(request)
        val token = request.getHeader("Authorization")
        val cookie = request.getHeader("Cookie")
        if (token !in tokens || (path != "journey/datachecks" && cookie != "token=$token")) {
            return error(401, "Invalid token")
        }
        return when ("${request.method} $path") {
            "GET journeydefinitions" -> json(JsonArray().apply { definitions.forEach { add(definitionJson(it)) } })
            "POST journey/upload" -> upload(body(request))
            "POST journey/liveness" -> liveness(request)
            "POST journey/passiveliveness" -> passiveLiveness(body(request))
            "POST journey/nfc/skip" -> skipNfc(body(request))
            "POST journey/datachecks" -> dataChecks(body(request))
            "GET journey" -> result(request.requestUrl!!.queryParameter("journeyId"))
            else -> error(404, "No such endpoint")
        }
    }

    private fun login(request: RecordedRequest): MockResponse {
        val form = request.body.readUtf8().split("&").associate {
            it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        if (form["grant_type"] != "password" || users[form["username"]] != form["password"]) {
            return error(400, "invalid_grant")
        }
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        return json(JsonObject().apply { addProperty("access_token", token) })
    }

    private fun upload(body: JsonObject): MockResponse {
        val additional = body.getAsJsonArray("AdditionalData").associate {
            it.asJsonObject["Name"].asString to it.asJsonObject["Value"].asString
        }
        val id = body["personalEntryId"]?.asString ?: return error(400, "No journey id")
        val journey = journeys[id] ?: run {
            val chosen = definitions.firstOrNull { it.id == additional["JourneyDefinitionId"] }
                ?: definitions.firstOrNull() ?: return error(400, "No journey definition")
            Journey(id, chosen).also { journeys[id] = it }
        }
        val images = body.getAsJsonArray("InputImages").map { it.asJsonObject }
        val expected = if (journey.current == "SELFIE") "SelfiePhoto" else "WhiteImage"
        if (journey.current !in IMAGE_STEPS || images.any { it["Name"].asString != expected }) {
            return error(409, "${journey.current} is required")
        }
        journey.additionalData.putAll(additional)
        val failed = images.flatMap { imageCheck(decode(it["Data"].asString)) }.toSet()
        val side = journey.current
        val answer = submit(journey, failed.isEmpty(), "QualityChecks".takeIf { failed.isNotEmpty() })
        QUALITY_CHECKS.forEach { answer["QualityChecks.$it"] = if (it in failed) "Failed" else "Passed" }
        if (failed.isEmpty() && side != "SELFIE") {
            journey.documents.add(JsonObject().apply {
                addProperty("DocumentName", images.first()["Name"].asString)
                addProperty("DocumentSide", side)
                addProperty("HighLevelResult", "Passed")
                addProperty("ScanDateTime", Instant.now().toString())
                add("ExtractedFields", JsonArray().apply {
                    extractedFields.forEach { (name, value) ->
                        add(JsonObject().apply { addProperty("Name", name); addProperty("Value", value) })
                    }
                })
            })
            extractedFields.forEach { (name, value) -> answer["ExtractedFields.$name"] = value }
        }
        return json(entryResult(journey, answer))
    }

    private fun liveness(request: RecordedRequest): MockResponse {
        val fields = mutableMapOf<String, String>()
        val type = request.getHeader("Content-Type").orEmpty()
        if (type.startsWith("multipart/")) {
            MultipartReader(request.body, type.substringAfter("boundary=")).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore("\"")
                    fields[name] = part.body.readUtf8()
                }
            }
        } else {
            body(request).entrySet().forEach { (name, value) -> if (value.isJsonPrimitive) fields[name] = value.asString }
        }
        livenessSubmissions.add(fields)
        val journey = journeys[fields["JourneyId"]] ?: return error(404, "Unknown journey")
        if (journey.current != "LIVENESS") return error(409, "${journey.current} is required")
        val passed = fields["FinalResult"]?.trim()?.trim('"') == "1"
        return json(entryResult(journey, submit(journey, passed, "FailureReason${fields["FailureReasonResult"]}")))
    }

    private fun passiveLiveness(body: JsonObject): MockResponse {
        val journey = journeys[body["JourneyId"].asString] ?: return error(404, "Unknown journey")
        if (journey.current != "PASSIVE_LIVENESS") return error(409, "${journey.current} is required")
        val passed = imageCheck(decode(body["Base64Input"].asString)).isEmpty()
        val workflow = entryResult(journey, submit(journey, passed, "LivenessFailed"))
        return json(JsonObject().apply {
            addProperty("HasError", !passed)
            if (!passed) addProperty("ErrorCode", "LivenessFailed")
            addProperty("NextAction", workflow["RequiredAction"].asString)
            addProperty("RetryNumber", journey.attempts)
            add("Workflow", workflow)
        })
    }

    private fun skipNfc(body: JsonObject): MockResponse {
        val journey = journeys[body["JourneyId"].asString] ?: return error(404, "Unknown journey")
        if (journey.current != "NFC") return error(409, "${journey.current} is required")
        submit(journey, true, "Skipped: ${body["Reason"].asString}")
        return MockResponse()
    }

    /** A chip read session, sent with the access key "journey id:token": it passes the journey's NFC step. */
    private fun readIdSession(request: RecordedRequest): MockResponse {
        val key = request.getHeader("Authorization").orEmpty()
        if (key.substringAfter(":") !in tokens) return error(401, "Invalid access key")
        val journey = journeys[key.substringBefore(":")] ?: return error(404, "Unknown journey")
        if (journey.current != "NFC") return error(409, "${journey.current} is required")
        journey.additionalData["NfcDocumentNumber"] = body(request)["DocumentNumber"].asString
        submit(journey, true, null)
        return MockResponse()
    }

    private fun dataChecks(body: JsonObject): MockResponse {
        val journey = journeys[body["journeyId"].asString] ?: return error(404, "Unknown journey")
        if (journey.current != "DATACHECKS") return error(409, "${journey.current} is required")
        listOf("houseName", "streetName", "postCode", "town").forEach { journey.additionalData[it] = body[it].asString }
        val complete = listOf("houseName", "postCode").all { body[it].asString.isNotBlank() }
        return json(entryResult(journey, submit(journey, complete, "IncompleteAddress")))
    }

    private fun result(journeyId: String?): MockResponse {
        val journey = journeys[journeyId] ?: return error(404, "Unknown journey")
        val finished = journey.current == "NONE"
        return json(JsonObject().apply {
            addProperty("InitiatedDateTime", journey.started)
            addProperty("JourneyId", journey.id)
            addProperty("HighLevelResult", highLevelResult(journey))
            add("HighLevelResultDetails", gson.toJsonTree(journey.steps.map { "${it.action}:${if (it.passed) "Passed" else "NotAccepted"}" }))
            add("AdditionalData", gson.toJsonTree(journey.additionalData.map { mapOf("Name" to it.key, "Value" to it.value) }))
            if (finished) addProperty("ReferenceNumber", "REF-${journey.id.hashCode().toUInt()}")
            add("JourneySteps", gson.toJsonTree(journey.steps.map {
                mapOf("Type" to it.action, "FailureReason" to it.failure, "TripleScanAttempts" to it.attempts,
                    "HighLevelResult" to if (it.passed) "Passed" else "NotAccepted")
            }))
            add("ProcessedDocuments", journey.documents)
        })
    }

    /**
     * Records one attempt at the current step. A failed attempt asks for the step again with the
     * attempt suffix, and the third failure closes the step as not accepted.
     * Returns the EntryData of the answer, whose NextRequiredAction is the step after the one asked for.
     */
    private fun submit(journey: Journey, passed: Boolean, failure: String?): MutableMap<String, String> {
        journey.attempts++
        val action = journey.current
        if (passed || journey.attempts == 3) {
            journey.steps.add(Step(action, passed, journey.attempts, failure.takeUnless { passed }))
            journey.index++
            journey.attempts = 0
        }
        val next = journey.definition.steps.getOrElse(journey.index + 1) { "NONE" }
        return settings.toMutableMap().apply { put("NextRequiredAction", next) }
    }

    private fun required(journey: Journey) = journey.current + when (journey.attempts) {
        1 -> ":SECONDSCAN"
        2 -> ":THIRDSCAN"
        else -> ""
    }

    private fun highLevelResult(journey: Journey) = when {
        journey.current != "NONE" -> "Undefined"
        journey.steps.all { it.passed } -> "Passed"
        else -> "NotAccepted"
    }

    private fun entryResult(journey: Journey, entryData: Map<String, String>) = JsonObject().apply {
        addProperty("PersonEntryId", journey.id)
        addProperty("RequiredAction", required(journey))
        addProperty("IsFinished", journey.current == "NONE")
        addProperty("HasError", false)
        addProperty("CurrentResult", if (journey.steps.all { it.passed }) "Passed" else "NotAccepted")
        addProperty("HighLevelResult", highLevelResult(journey))
        addProperty("EntryDateTime", Instant.now().toString())
        add("EntryData", gson.toJsonTree(entryData))
    }

    private fun definitionJson(definition: Definition) = JsonObject().apply {
        addProperty("JourneyDefinitionId", definition.id)
        addProperty("Name", definition.name)
        addProperty("ChannelType", 1)
        addProperty("CapturingMedia", 1)
        addProperty("LastUpdatedDateTime", Instant.now().toString())
        addProperty("IsActive", true)
        add("EntryDefinitions", JsonArray().apply {
            definition.steps.forEachIndexed { order, step ->
                add(JsonObject().apply {
                    addProperty("JourneyEntryDefinitionId", "${definition.id}-$order")
                    addProperty("JourneyDefinitionId", definition.id)
                    addProperty("Type", STEPS.indexOf(step))
                    addProperty("Order", order)
                    addProperty("IsOptional", false)
                })
            }
        })
    }

    private fun decode(base64: String): ByteArray = Base64.getMimeDecoder().decode(base64)

    private fun body(request: RecordedRequest): JsonObject = JsonParser.parseString(request.body.readUtf8()).asJsonObject

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setBody(JsonObject().apply { addProperty("error", message) }.toString())

    companion object {
        private const val READID_SESSIONS = "idscanenterprisesvc/odata/v1/ODataServlet/sessions"

        /** The https servers' certificate for the loopback address; the JVM's default trust store holds it. */
        val tls: HandshakeCertificates by lazy {
            val loopback = InetAddress.getLoopbackAddress()
            val certificate = HeldCertificate.Builder()
                .addSubjectAlternativeName(loopback.canonicalHostName)
                .addSubjectAlternativeName(loopback.hostAddress)
                .build()
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            store.setCertificateEntry("identity-server", certificate.certificate)
            val file = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, "trust".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", "trust")
            HandshakeCertificates.Builder().heldCertificate(certificate).build()
        }

        /** The entry step types, numbered as EntryDefinition's Type. */
        private val STEPS = listOf("FRONTSIDE", "BACKSIDE", "SELFIE", "LIVENESS", "NFC", "DATACHECKS", "ADDRESSDOCUMENT", "PASSIVE_LIVENESS")
        private val IMAGE_STEPS = setOf("FRONTSIDE", "BACKSIDE", "SELFIE", "ADDRESSDOCUMENT")
        private val QUALITY_CHECKS = listOf("GlareCheck", "BlurCheck", "LowResolutionCheck", "FullDocumentInViewCheck")
    }
}
