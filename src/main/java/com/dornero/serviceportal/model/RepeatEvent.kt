package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * Asks UpComingOrdersFragment to book the given booking again.
 */
class RepeatEvent(
    @SerializedName("booking_id") var bookingId: Int
)
