package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * A row of the dashboard's today or upcoming list; service carries the service's name.
 */
class TodayBookings(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("service") var service: BookingService? = null,
    @SerializedName("date") var date: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("location") var location: String? = null,
    @SerializedName("booking_status") var bookingStatus: String? = null
)
