/*
 * Pairs a success flag and message with a GeneralData payload, in the same success, data and
 * message shape as ForgotPassModel.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * data defaults to an empty GeneralData rather than null.
 */
class GeneralModel(
    @SerializedName("success"          ) var success    : Boolean?     = null,
    @SerializedName("data"             ) var data       : GeneralData? = GeneralData(),
    @SerializedName("message"          ) var message    : String?      = null
)
