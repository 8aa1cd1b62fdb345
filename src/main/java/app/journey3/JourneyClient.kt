/*
 * Sends identity-verification requests (document upload, liveness, passive liveness, data checks,
 * NFC skip, journey retrieval and journey definitions) to a Retrofit API. The API runs over an
 * OkHttp client with certificate pins, cookies and timeouts, and callbacks are delivered on the
 * main executor. Most entry points use the stored token when it is non-empty. Otherwise they first
 * call login with username and password, then send the real request with the token that comes
 * back. Upload, journey and journey-definition results go to listeners held in lateinit fields,
 * which the public entry method must assign before its request is enqueued. HTTP failures are
 * reported with the status code, and network failures with the code from toErrorCode.
 */
package app.journey3

import app.action.NextAction
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import callback.JourneyDefinitionCallback
import callback.ResultCallback
import com.renvovo.idscan.bento.enterprice.data.RequestDataChecks
import com.renvovo.idscan.bento.enterprice.listeners.OnGetJourneyListener
import app.device.Analytics
import app.journey.JourneyDefinition
import app.liveness2.RequestPassiveLiveness
import app.liveness2.ResponsePassiveLiveness
import model.CertificateEntry
import model.SkipNfcRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import verification.payload.ActionPartsBuilder
import verification.payload.CertificatePinsBuilder
import verification.payload.encodeJpegBase64
import verification.payload.MetadataFieldsBuilder
import app.journey.model.JourneyResult
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.CertificatePinner
import okhttp3.JavaNetCookieJar
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * Instances come only from Builder.build(), because the constructor is private; the API client
 * exists only when baseUrl is non-null.
 */
class JourneyClient private constructor(
	private val context: Context,
	val baseUrl: String?,
	credentials: Credentials?,
	val timeoutSeconds: Int,
	private val enableLogging: Boolean,
	val certificates: List<CertificateEntry>
) {
	/**
	 * Replaced when submitDocuments, submitLiveness or getJourney receives credentials, so later
	 * calls keep using the new ones; a successful login calls withToken on whatever credentials
	 * are stored at that moment.
	 */
	var credentials: Credentials? = credentials
		private set
	/**
	 * Assigned only by initApiClient; with a null baseUrl, any call that reaches this field throws
	 * UninitializedPropertyAccessException, as Kotlin does for unset lateinit properties.
	 */
	private lateinit var enterpriseApi: EnterpriseApi
	/**
	 * There is one slot per request kind, so if a second call of the same kind starts before the
	 * first answers, both responses reach the newer listener.
	 */
	private lateinit var onResponseUploadListener: DocumentCallback
	private lateinit var onGetJourneyListener: OnGetJourneyListener
	private lateinit var onJourneyDefinitionCallback: JourneyDefinitionCallback

	/**
	 * The API must be built here, before any request method runs, since every request goes through
	 * enterpriseApi.
	 */
	init {
		if (baseUrl != null) {
			initApiClient(baseUrl, certificates)
		}
	}

	/**
	 * Adapts the skip-NFC response to ResultCallback; the body type is Void, so success passes
	 * null.
	 */
	private class SkipNfcCallback(
		private val listener: ResultCallback<Void?>,
		private val client: JourneyClient
	) : Callback<Void?> {
		override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
			if (response.isSuccessful) {
				listener.onSuccess(null)
			} else {
				// A non-2xx response reports the HTTP status and reason phrase, not the error
				// body.
				listener.onError(response.code(), response.message())
				client.log("skipNfc -> onFailure() -> Message -> ${response.message()}")
			}
			client.log("skipNfc() -> isSuccessful() -> true")
		}

		override fun onFailure(call: Call<Void?>, t: Throwable) {
			// Transport errors (no HTTP response) are mapped through toErrorCode, and a missing
			// message becomes an empty string.
			listener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			client.log("skipNfc -> onFailure() -> Message -> ${t.localizedMessage}")
		}
	}

	/**
	 * Converts the passive-liveness body into a PersonEntryResult with apply(); a null body
	 * reaches onSuccess as null.
	 */
	private class PassiveLivenessCallback(
		private val listener: ResultCallback<PersonEntryResult?>,
		private val client: JourneyClient
	) : Callback<ResponsePassiveLiveness> {
		override fun onResponse(
			call: Call<ResponsePassiveLiveness>,
			response: Response<ResponsePassiveLiveness>
		) {
			if (response.isSuccessful) {
				listener.onSuccess(response.body()?.apply())
			} else {
				listener.onError(response.code(), response.message())
				client.log("submitPassiveLiveness() -> onFailure() -> Message -> ${response.message()}")
			}
			client.log("submitPassiveLiveness() -> isSuccessful() -> true")
		}

		override fun onFailure(call: Call<ResponsePassiveLiveness>, t: Throwable) {
			listener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			client.log("submitPassiveLiveness -> onFailure() -> Message -> ${t.localizedMessage}")
		}
	}

	/**
	 * Passes the data-checks body straight through; a success with an empty body delivers null.
	 */
	private class DataChecksCallback(
		private val listener: ResultCallback<PersonEntryResult?>,
		private val client: JourneyClient
	) : Callback<PersonEntryResult?> {
		override fun onResponse(
			call: Call<PersonEntryResult?>,
			response: Response<PersonEntryResult?>
		) {
			if (response.isSuccessful) {
				listener.onSuccess(response.body())
			} else {
				listener.onError(response.code(), response.message())
				client.log("submitDataChecks -> onFailure() -> Message -> ${response.message()}")
			}
			client.log("submitDataChecks() -> isSuccessful() -> true")
		}

		override fun onFailure(call: Call<PersonEntryResult?>, t: Throwable) {
			listener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			client.log("submitDataChecks -> onFailure() -> Message -> ${t.localizedMessage}")
		}
	}

	/**
	 * Example for toErrorCode: a SocketTimeoutException gives 9998; any other SocketException, or
	 * a message containing "Unable to resolve host", gives 9997; everything else gives 9999.
	 */
	companion object {
		private val TAG = JourneyClient::class.java.simpleName

		// Maps network failures to the SDK's error codes
		private fun toErrorCode(throwable: Throwable): Int = when (throwable) {
			is SocketTimeoutException -> 9998
			is SocketException -> 9997
			else -> if (throwable.message?.contains("Unable to resolve host") == true) 9997 else 9999
		}

		private fun normalizeBaseUrl(url: String): String =
			if (url.endsWith("/")) url else "$url/"
	}

	/**
	 * Messages reach Logcat only when enableLogging is true.
	 */
	private fun log(message: String) {
		if (enableLogging) {
			Log.d(TAG, message)
		}
	}

	private fun fetchJourneyDefinitions(token: String) {
		log("getPossibleJourneyDefinitions -> serverCallJourneyDefinitions -> Token -> Provided")
		// The token goes twice: as a raw argument and as a "token=<value>" string, the same
		// pattern the other token calls use.
		enterpriseApi.fetchJourneyDefinitions(token, "token=$token", "mobile")
			.enqueue(object : Callback<List<JourneyDefinition>?> {
				override fun onResponse(call: Call<List<JourneyDefinition>?>, response: Response<List<JourneyDefinition>?>) {
					if (response.isSuccessful) {
						log("journeys() -> isSuccessful() -> True")
						// A successful response with no body is reported as an empty list, not
						// null.
						onJourneyDefinitionCallback.onSuccess(response.body().orEmpty())
					} else {
						log("journeys() -> isSuccessful() -> false -> Code -> ${response.code()}")
						// Unlike the callback classes above, this path reports the error body
						// text; it is empty when the body is missing.
						onJourneyDefinitionCallback.onError(response.code(), response.errorBody()?.string().orEmpty())
					}
				}

				override fun onFailure(call: Call<List<JourneyDefinition>?>, t: Throwable) {
					log("journeys -> onFailure() -> Message -> ${t.localizedMessage}")
					onJourneyDefinitionCallback.onError(toErrorCode(t), t.localizedMessage.orEmpty())
				}
			})
	}

	/**
	 * With simpleRequest, the whole ScanResult goes as one body; otherwise it is split into
	 * multipart fields. A null journeyId or actionDetails becomes an empty value, and metadata
	 * comes from the current analytics carrier, or is empty when there is none.
	 */
	private fun sendLiveness(
		token: String,
		results: ScanResult,
		simpleRequest: Boolean,
		listener: DocumentCallback
	) {
		val request: Call<PersonEntryResult?> = if (simpleRequest) {
			enterpriseApi.submitSimpleLiveness(token, "token=$token", results)
		} else {
			enterpriseApi.submitLiveness(
				token,
				"token=$token",
				MultipartBody.Part.createFormData("JourneyId", results.journeyId.orEmpty()),
				results.finalResult,
				results.failureReason,
				ActionPartsBuilder.buildActionParts(results.actionDetails.orEmpty()),
				MultipartBody.Part.createFormData("checksum", results.checksum),
				MetadataFieldsBuilder.buildMetadataFields(
					Analytics.instance.currentCarrier?.metadata.orEmpty()
				)
			)
		}

		// request() builds the OkHttp request without sending it, so the URL can be logged before
		// enqueue.
		log("login -> link -> ${request.request().url}")

		request.enqueue(object : Callback<PersonEntryResult?> {
			override fun onResponse(call: Call<PersonEntryResult?>, response: Response<PersonEntryResult?>) {
				if (response.isSuccessful) {
					log("send() -> isSuccessful() -> True")
					listener.onSuccess(response.body())
				} else {
					log("send() -> isSuccessful() -> false -> Code -> ${response.code()}")
					listener.onError(response.code(), response.errorBody()?.string().orEmpty())
				}
			}

			override fun onFailure(call: Call<PersonEntryResult?>, t: Throwable) {
				log("send -> onFailure() -> Message -> ${t.localizedMessage}")
				listener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Results go to onResponseUploadListener, which submitDocuments sets before this can run.
	 */
	private fun uploadDocuments(token: String, request: DocumentRequest) {
		val call = enterpriseApi.uploadDocuments(token, "token=$token", request)
		log("Upload -> link -> ${call.request().url}")
		call.enqueue(object : Callback<PersonEntryResult?> {
			override fun onResponse(call: Call<PersonEntryResult?>, response: Response<PersonEntryResult?>) {
				if (response.isSuccessful) {
					log("send() -> isSuccessful() -> True")
					onResponseUploadListener.onSuccess(response.body())
				} else {
					log("send() -> isSuccessful() -> false -> Code -> ${response.code()} -> Message -> ${response.message()}")
					onResponseUploadListener.onError(response.code(), response.errorBody()?.string().orEmpty())
				}
			}

			override fun onFailure(call: Call<PersonEntryResult?>, t: Throwable) {
				log("send -> onFailure() -> Message -> ${t.localizedMessage}")
				onResponseUploadListener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Reports to onGetJourneyListener, which getJourney assigns before starting; journeyId is
	 * passed as given, including null.
	 */
	private fun retrieveJourney(token: String, journeyId: String?) {
		enterpriseApi.retrieveJourney(token, "token=$token", journeyId).enqueue(object : Callback<JourneyResult?> {
			override fun onResponse(call: Call<JourneyResult?>, response: Response<JourneyResult?>) {
				if (response.isSuccessful) {
					log("retrieve() -> isSuccessful() -> True")
					onGetJourneyListener.onGetJourney(response.body())
				} else {
					log("retrieve() -> isSuccessful() -> false -> Code -> ${response.code()}")
					onGetJourneyListener.onError(response.code(), response.message())
				}
			}

			override fun onFailure(call: Call<JourneyResult?>, t: Throwable) {
				log("retrieve -> onFailure() -> Message -> ${t.localizedMessage}")
				onGetJourneyListener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Needs a non-null token (an empty one is still sent) and never falls back to login; without a
	 * token it throws 80001 at once, before any request.
	 */
	fun skipNfc(reason: String, journeyId: String, listener: ResultCallback<Void?>) {
		log("skipNfc -> Started")
		credentials?.token?.let { token ->
			enterpriseApi.skipNfc(token, "token=$token", SkipNfcRequest(journeyId, reason))
				.enqueue(SkipNfcCallback(listener, this))
		} ?: throw IllegalArgumentException("80001: Invalid argument: Credentials were not provided")
	}

	/**
	 * Unlike the other token calls, this one passes the token only once, without the "token="
	 * form; it also throws 80001 when there is no token.
	 */
	fun submitDataChecks(
		requestDataChecks: RequestDataChecks,
		listener: ResultCallback<PersonEntryResult?>
	) {
		log("submitDataChecks -> Started")
		credentials?.token?.let { token ->
			enterpriseApi.submitDataChecks(token, requestDataChecks)
				.enqueue(DataChecksCallback(listener, this))
		} ?: throw IllegalArgumentException("80001: Invalid argument: Credentials were not provided")
	}

	/**
	 * Checks run in order: builder, listener, at least one input image, then credentials; the
	 * first failure throws synchronously and nothing is sent.
	 */
	fun submitDocuments(builder: DocumentScanBuilder?, listener: DocumentCallback?) {
		if (builder == null) {
			throw IllegalArgumentException("ERROR: RequestDocumentSend was not provided")
		}
		if (listener == null) {
			throw IllegalArgumentException("ERROR: ResponseListener was not provided")
		}
		if (builder.inputImages.isEmpty()) {
			throw IllegalArgumentException("Invalid argument: parameter bitmap is null")
		}

		// Builder credentials replace the client's stored ones for this and all later calls.
		builder.credentials?.let { credentials = it }

		// Username and password are required only when there is no usable token; for example, with
		// token "abc" and an empty password the call goes ahead.
		if (credentials?.token.isNullOrEmpty()) {
			if (TextUtils.isEmpty(credentials?.username)) {
				throw IllegalArgumentException("Invalid argument: parameter userName is empty or null")
			}
			if (TextUtils.isEmpty(credentials?.password)) {
				throw IllegalArgumentException("Invalid argument: parameter password is empty or null")
			}
		}

		// Stored metadata is sent once and then cleared
		val analytics = Analytics.instance
		analytics.carrier?.metadata?.let {
			builder.addAllMetadata(it)
			analytics.carrier = null
		}

		// Pending-carrier metadata is added unless its next action is SKIP; pendingCarrier is not
		// cleared here, so it is added again on every submission while it stays set.
		if (analytics.pendingCarrier?.metadata != null &&
			analytics.pendingCarrier?.nextActionType != NextAction.Type.SKIP
		) {
			builder.addAllMetadata(analytics.pendingCarrier?.metadata.orEmpty())
		}

		// Must be set before upload, because both the login path and the upload path report
		// through this field.
		onResponseUploadListener = listener
		if (credentials != null) {
			upload(credentials!!, builder.build())
		} else {
			throw IllegalArgumentException("80003: Invalid argument: Credentials empty")
		}
	}

	fun submitLiveness(
		results: ScanResult,
		simpleRequest: Boolean = false,
		credentials: Credentials? = null,
		listener: DocumentCallback
	) {
		log("submitLiveness -> Started")
		// Passed credentials are stored, so they also serve later calls that receive none.
		credentials?.let { this.credentials = it }

		// Token first: with a token the results are sent at once. With credentials but no (or an
		// empty) token, a login runs first and its token is used. With no credentials the call throws
		// 80001.
		this.credentials?.token?.takeIf { it.isNotEmpty() }?.let { token ->
			sendLiveness(token, results, simpleRequest, listener)
		} ?: this.credentials?.let { creds ->
			loginForLiveness(results, simpleRequest, creds, listener)
		} ?: throw IllegalArgumentException("80001: Invalid argument: Credentials were not provided")
	}

	/**
	 * Uses the stored token only; if there is none, the method returns without a request, and the
	 * listener is never called.
	 */
	fun submitPassiveLiveness(
		journeyId: String,
		image: Bitmap,
		listener: ResultCallback<PersonEntryResult?>
	) {
		log("submitPassiveLiveness -> Started")
		credentials?.token?.let { token ->
			enterpriseApi.submitPassiveLiveness(
				token,
				"token=$token",
				RequestPassiveLiveness(journeyId, encodeJpegBase64(image))
			).enqueue(PassiveLivenessCallback(listener, this))
		}
	}

	/**
	 * An empty token counts as absent, so "" leads to a login first, then the upload.
	 */
	private fun upload(credentials: Credentials, request: DocumentRequest) {
		log("upload -> Started")
		credentials.token?.takeIf { it.isNotEmpty() }?.let { token ->
			uploadDocuments(token, request)
		} ?: loginForUpload(credentials, request)
	}

	/**
	 * True only when there is no token and the username or password is missing; for example, token
	 * "", username "u" and password null gives true, while token "t" gives false whatever the
	 * other fields are.
	 */
	fun isCredentialsEmpty(credentials: Credentials) =
		TextUtils.isEmpty(credentials.token) &&
				(TextUtils.isEmpty(credentials.username) || TextUtils.isEmpty(credentials.password))

	/**
	 * Same token-or-login choice as upload; an empty token triggers login.
	 */
	private fun startGetJourney(journeyId: String, credentials: Credentials) {
		log("callGetJourney -> Started")
		credentials.token?.takeIf { it.isNotEmpty() }?.let { token ->
			retrieveJourney(token, journeyId)
		} ?: loginForJourney(journeyId, credentials)
	}

	fun getJourney(
		journeyID: String,
		credentials: Credentials? = null,
		onGetJourneyListener: OnGetJourneyListener
	) {
		// Passed credentials replace the stored ones before validation, so invalid ones stay
		// stored even when the call throws.
		credentials?.let { this.credentials = it }

		this.credentials?.let { activeCredentials ->
			if (isCredentialsEmpty(activeCredentials)) {
				throw IllegalArgumentException("Invalid argument: Credentials provided empty")
			}
			if (TextUtils.isEmpty(journeyID)) {
				throw IllegalArgumentException("Invalid argument: parameter journeyID is empty or null")
			}

			// The listener is stored before the request so that both the login path and the
			// retrieve path can report through it.
			this.onGetJourneyListener = onGetJourneyListener
			startGetJourney(journeyID, activeCredentials)
		} ?: throw IllegalArgumentException("80002: Invalid argument: Credentials were not provided")
	}

	/**
	 * Also used when login succeeds but returns no token; then the code is the success status, for
	 * example 200, and the message is empty, since Retrofit gives no error body for successful
	 * responses.
	 */
	private fun reportUploadError(
		listener: DocumentCallback,
		response: Response<ResponseLogin?>
	) {
		log("login -> isSuccessful() -> false  Code -> ${response.code()}")
		listener.onError(response.code(), response.errorBody()?.string().orEmpty())
	}

	private fun reportJourneyError(
		listener: JourneyDefinitionCallback,
		response: Response<ResponseLogin?>
	) {
		log("login -> isSuccessful() -> false  Code -> ${response.code()}")
		listener.onError(response.code(), response.errorBody()?.string().orEmpty())
	}

	/**
	 * On a token, it goes straight to fetchJourneyDefinitions; every failure is reported to
	 * onJourneyDefinitionCallback.
	 */
	private fun loginForJourneyDefinitions(credentials: Credentials) {
		val call = enterpriseApi.login(
			credentials.username,
			credentials.password,
			credentials.area,
			credentials.grantType
		)
		log("login -> link -> ${call.request().url}")

		call.enqueue(object : Callback<ResponseLogin?> {
			override fun onResponse(call: Call<ResponseLogin?>, response: Response<ResponseLogin?>) {
				if (response.isSuccessful) {
					log("login -> isSuccessful() -> true")
					val loginResponse = response.body()
					val newToken = loginResponse?.token
					if (newToken != null) {
						this@JourneyClient.credentials?.withToken(newToken)
						fetchJourneyDefinitions(newToken)
						return
					}
				}
				reportJourneyError(onJourneyDefinitionCallback, response)
			}

			override fun onFailure(call: Call<ResponseLogin?>, t: Throwable) {
				log("login -> onFailure() -> Message -> ${t.localizedMessage}")
				onJourneyDefinitionCallback.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Errors go to the listener passed in, not to a stored field, so concurrent liveness
	 * submissions keep separate listeners.
	 */
	private fun loginForLiveness(
		results: ScanResult,
		simpleRequest: Boolean,
		credentials: Credentials,
		listener: DocumentCallback
	) {
		val call = enterpriseApi.login(
			credentials.username,
			credentials.password,
			credentials.area,
			credentials.grantType
		)
		log("login -> link -> ${call.request().url}")

		call.enqueue(object : Callback<ResponseLogin?> {
			override fun onResponse(call: Call<ResponseLogin?>, response: Response<ResponseLogin?>) {
				if (response.isSuccessful) {
					log("login -> isSuccessful() -> true")
					val loginResponse = response.body()
					val newToken = loginResponse?.token
					if (newToken != null) {
						this@JourneyClient.credentials?.withToken(newToken)
						sendLiveness(newToken, results, simpleRequest, listener)
						return
					}
				}
				reportUploadError(listener, response)
			}

			override fun onFailure(call: Call<ResponseLogin?>, t: Throwable) {
				log("login -> onFailure() -> Message -> ${t.localizedMessage}")
				listener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Same flow as the other logins, but the request URL is not logged, and errors are reported
	 * inline instead of through a helper.
	 */
	private fun loginForJourney(journeyId: String, credentials: Credentials) {
		val call = enterpriseApi.login(
			credentials.username,
			credentials.password,
			credentials.area,
			credentials.grantType
		)

		call.enqueue(object : Callback<ResponseLogin?> {
			override fun onResponse(call: Call<ResponseLogin?>, response: Response<ResponseLogin?>) {
				if (response.isSuccessful) {
					log("login -> isSuccessful() -> true")
					val loginResponse = response.body()
					val newToken = loginResponse?.token
					if (newToken != null) {
						this@JourneyClient.credentials?.withToken(newToken)
						retrieveJourney(newToken, journeyId)
						return
					}
				} else {
					log("login -> isSuccessful() -> false  Code -> ${response.code()}")
				}
				// Reached both when login fails and when it succeeds without a token; in the
				// second case the code is the success status, and the message is empty.
				onGetJourneyListener.onError(response.code(), response.errorBody()?.string().orEmpty())
			}

			override fun onFailure(call: Call<ResponseLogin?>, t: Throwable) {
				log("login -> onFailure() -> Message -> ${t.localizedMessage}")
				onGetJourneyListener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	/**
	 * Failures go to onResponseUploadListener, which submitDocuments set before calling upload.
	 */
	private fun loginForUpload(credentials: Credentials, request: DocumentRequest) {
		val call = enterpriseApi.login(
			credentials.username,
			credentials.password,
			credentials.area,
			credentials.grantType
		)
		log("login -> link -> ${call.request().url}")

		call.enqueue(object : Callback<ResponseLogin?> {
			override fun onResponse(call: Call<ResponseLogin?>, response: Response<ResponseLogin?>) {
				if (response.isSuccessful) {
					log("Upload -> isSuccessful() -> true")
					val loginResponse = response.body()
					val newToken = loginResponse?.token
					if (newToken != null) {
						this@JourneyClient.credentials?.withToken(newToken)
						log("Upload -> isSuccessful() -> true -> Token -> NotNull")
						uploadDocuments(newToken, request)
						return
					}
				}
				reportUploadError(onResponseUploadListener, response)
			}

			override fun onFailure(call: Call<ResponseLogin?>, t: Throwable) {
				log("login -> onFailure() -> Message -> ${t.localizedMessage}")
				onResponseUploadListener.onError(toErrorCode(t), t.localizedMessage.orEmpty())
			}
		})
	}

	fun getPossibleJourneyDefinitions(listener: JourneyDefinitionCallback) {
		log("getPossibleJourneyDefinitions -> Started")
		// The listener is stored before the request so that both the direct path and the login
		// path can report to it.
		onJourneyDefinitionCallback = listener
		log("getPossibleJourneyDefinitions -> onJourneyDefinitionCallback -> Assigned")

		// A non-empty token fetches directly, and credentials without one log in first; with no
		// credentials nothing is sent, and the listener is never called.
		credentials?.token?.takeIf { it.isNotEmpty() }?.let { token ->
			log("getPossibleJourneyDefinitions -> Token -> Provided")
			fetchJourneyDefinitions(token)
		} ?: credentials?.let { creds ->
			log("getPossibleJourneyDefinitions -> Credentials Provided: $creds")
			loginForJourneyDefinitions(creds)
		}
	}

	/**
	 * Each entry adds one pin for its hostname; OkHttp checks pins only for hostnames listed, so
	 * with an empty list no host is pinned.
	 */
	private fun buildCertificatePinner(certificates: List<CertificateEntry>): CertificatePinner {
		return CertificatePinner.Builder().apply {
			certificates.forEach { certificate ->
				add(certificate.hostname, certificate.pin)
			}
		}.build()
	}

	/**
	 * Runs once, from init; the resulting API object is shared by every request from this client.
	 */
	private fun initApiClient(baseUrl: String, certificates: List<CertificateEntry>) {
		// Cookies set by the server, such as any from login, are kept in memory and sent on later
		// requests from this client.
		val cookieManager = CookieManager().apply {
			setCookiePolicy(CookiePolicy.ACCEPT_ALL)
		}

		// A mutable copy of the given certificates goes through CertificatePinsBuilder.addPins,
		// and its result is what gets pinned; the one timeoutSeconds value sets both the read and
		// connect limits.
		val client = OkHttpClient.Builder()
			.certificatePinner(buildCertificatePinner(CertificatePinsBuilder.addPins(certificates.toMutableList())))
			.readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
			.connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
			.cookieJar(JavaNetCookieJar(cookieManager))
			.build()

		// Only fields marked with @Expose are read or written, so an unannotated field is silently
		// dropped in both directions; lenient parsing accepts malformed JSON that strict mode
		// would reject.
		val gson: Gson = GsonBuilder()
			.registerTypeAdapter(Metadata::class.java, MetadataTypeAdapter())
			.excludeFieldsWithoutExposeAnnotation()
			.setLenient()
			.create()

		enterpriseApi = Retrofit.Builder()
			.baseUrl(normalizeBaseUrl(baseUrl))
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(client)
			.callbackExecutor(ContextCompat.getMainExecutor(context))
			.build()
			.create(EnterpriseApi::class.java)
	}

	/**
	 * Defaults are no base URL, no credentials, no certificates, 60-second timeouts and logging
	 * off.
	 */
	data class Builder(private val context: Context) {
		private var baseUrl: String? = null
		private var credentials: Credentials? = null
		private var certificates: List<CertificateEntry> = emptyList()
		private var timeoutSeconds: Int = 60
		private var enableLogging: Boolean = false

		fun build(): JourneyClient = JourneyClient(
			context = context,
			baseUrl = baseUrl,
			credentials = credentials,
			timeoutSeconds = timeoutSeconds,
			enableLogging = enableLogging,
			certificates = certificates
		)

		fun baseUrl(baseUrl: String): Builder = apply {
			// Normalizing here and again in initApiClient gives the same result, since a URL
			// ending in "/" is left unchanged: "a" becomes "a/", which stays "a/".
			this.baseUrl = normalizeBaseUrl(baseUrl)
		}

		fun credentials(credentials: Credentials): Builder = apply {
			this.credentials = credentials
		}

		/**
		 * The value is in seconds and is applied separately to the read and connect timeouts; 0
		 * means no timeout in OkHttp.
		 */
		fun timeoutSeconds(timeoutSeconds: Int): Builder = apply {
			this.timeoutSeconds = timeoutSeconds
		}

		fun certificates(certificates: List<CertificateEntry>): Builder = apply {
			this.certificates = certificates
		}
	}
}
