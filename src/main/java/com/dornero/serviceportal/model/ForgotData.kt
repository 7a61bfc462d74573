/*
 * Carries the integer otp inside ForgotPassModel's data field; it is null when the key is absent.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

data class ForgotData(
    @SerializedName("otp"             ) var otp            : Int?    = null,
)
