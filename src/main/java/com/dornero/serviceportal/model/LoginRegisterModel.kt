package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * The login and profile update reply; data stays null when the request is refused.
 */
class LoginRegisterModel(
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("data") var data: User? = null,
    @SerializedName("message") var message: String? = null
)
