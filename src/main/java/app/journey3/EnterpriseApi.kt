/*
 * Declares the Retrofit calls to the identity server; each returns a Call that the caller must
 * execute or enqueue. Login is the only call without an Authorization header, so it can run before
 * any token exists. Paths are relative to the Retrofit base URL.
 */
package app.journey3

import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.liveness2.RequestPassiveLiveness
import app.liveness2.ResponsePassiveLiveness
import com.renvovo.idscan.bento.enterprice.data.RequestDataChecks
import model.SkipNfcRequest
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The identity server's REST calls. Each call carries the token as the Authorization header and,
 * except the data checks, again as the "token=..." cookie.
 */
interface EnterpriseApi {
    /**
     * The four values go form-encoded in the request body, one Field each.
     */
    @FormUrlEncoded
    @POST("token")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("area") area: String,
        @Field("grant_type") grantType: String
    ): Call<ResponseLogin?>

    /**
     * channel goes as a query parameter; the body is null when the response is not successful.
     */
    @GET("journeydefinitions")
    fun fetchJourneyDefinitions(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Query("channel") channel: String
    ): Call<List<JourneyDefinition>?>

    @POST("journey/upload")
    fun uploadDocuments(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Body request: DocumentRequest
    ): Call<PersonEntryResult?>

    /**
     * Same path as submitLiveness, but the results go as a converted body instead of multipart
     * parts.
     */
    @POST("journey/liveness")
    fun submitSimpleLiveness(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Body results: ScanResult
    ): Call<PersonEntryResult?>

    /**
     * Sent as multipart: the two Int results go as parts named FinalResult and
     * FailureReasonResult, and each unnamed part, whether single or in the List or Set, carries
     * its own name.
     */
    @Multipart
    @POST("journey/liveness")
    fun submitLiveness(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Part journeyId: MultipartBody.Part,
        @Part("FinalResult") finalResult: Int,
        @Part("FailureReasonResult") failureReason: Int,
        @Part actionDetails: List<MultipartBody.Part>,
        @Part checksum: MultipartBody.Part,
        @Part metadata: Set<MultipartBody.Part>
    ): Call<PersonEntryResult?>

    @POST("journey/passiveliveness")
    fun submitPassiveLiveness(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Body request: RequestPassiveLiveness
    ): Call<ResponsePassiveLiveness>

    /**
     * The response has no body, so only the status code tells the outcome.
     */
    @POST("journey/nfc/skip")
    fun skipNfc(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Body request: SkipNfcRequest
    ): Call<Void?>

    @POST("journey/datachecks")
    fun submitDataChecks(
        @Header("Authorization") token: String,
        @Body request: RequestDataChecks
    ): Call<PersonEntryResult?>

    /**
     * journeyId may be null; Retrofit leaves out a query parameter whose value is null.
     */
    @GET("journey")
    fun retrieveJourney(
        @Header("Authorization") token: String,
        @Header("Cookie") cookie: String,
        @Query("journeyId") journeyId: String?
    ): Call<JourneyResult?>
}
