/*
 * Data class response whose data payload is a HomeMData that starts as an empty instance, while
 * success and message default to null.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

data class DashboardBookingsModel(
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("data") var data: HomeMData? = HomeMData(),
    @SerializedName("message") var message: String? = null
)
