package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * A row of the tasks list; every field stays null when its key is absent.
 */
class Bookings(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("service_name") var service_name: String? = null,
    @SerializedName("date") var date: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("booking_status") var bookingStatus: String? = null
)
