package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in vendor as the login and profile replies give it, with the session token.
 */
class User(
    @SerializedName("token") var token: String? = null,
    @SerializedName("user_id") var userId: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("address_lat") var addressLat: String? = null,
    @SerializedName("address_long") var addressLong: String? = null
)
