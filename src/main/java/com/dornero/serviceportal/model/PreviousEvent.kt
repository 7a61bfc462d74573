package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * Carries the upcoming bookings to UpComingOrdersFragment.
 */
class PreviousEvent(
        @SerializedName("upcomingBookings") var previousBookings: ArrayList<UpcomingBookings> = arrayListOf()
)
