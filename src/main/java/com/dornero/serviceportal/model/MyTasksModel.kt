package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * One page of the vendor's bookings under data.
 */
class MyTasksModel(
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("data") var data: MyTasksData? = MyTasksData(),
    @SerializedName("message") var message: String? = null
)
