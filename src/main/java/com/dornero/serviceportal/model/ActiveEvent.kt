/*
 * Holds the bookings read from the JSON key todayBookings; the list starts empty rather than null.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class ActiveEvent(
        @SerializedName("todayBookings") var activeBookings: ArrayList<TodayBookings> = arrayListOf()
)
