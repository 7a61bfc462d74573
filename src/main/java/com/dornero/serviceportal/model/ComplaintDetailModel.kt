/*
 * Data class response carrying one ComplainData under data, along with a success flag and a
 * message, all reassignable after parsing.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

data class ComplaintDetailModel(
        @SerializedName("success") var success: Boolean? = null,
        @SerializedName("data") var data: ComplainData? = ComplainData(),
        @SerializedName("message") var message: String? = null
)
