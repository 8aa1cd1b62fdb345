/*
 * Gson-mapped login response whose nullable token comes from access_token.
 */
package app.journey3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseLogin(
    @SerializedName("access_token")
    @Expose
    val token: String? = null,

)
