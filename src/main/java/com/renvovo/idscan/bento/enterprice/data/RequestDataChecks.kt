/*
 * Holds a journey id plus the house name, post code, street name and town of an address, read and
 * written by Gson under the same JSON keys, each declared as a non-null String.
 */
package com.renvovo.idscan.bento.enterprice.data

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class RequestDataChecks(
    @SerializedName("journeyId")
    @Expose
    val journeyId: String,

    @SerializedName("houseName")
    @Expose
    val houseName: String,

    @SerializedName("postCode")
    @Expose
    val postCode: String,

    @SerializedName("streetName")
    @Expose
    val streetName: String,

    @SerializedName("town")
    @Expose
    val town: String,
)
