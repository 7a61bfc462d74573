/*
 * Wraps a success flag, a message and a ForgotData payload, read by Gson from the keys success,
 * data and message.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * data starts as an empty ForgotData, so it is null only if the JSON sets it to null.
 */
data class ForgotPassModel(
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("data"   ) var data    : ForgotData? = ForgotData(),
    @SerializedName("message") var message : String? = null

)
