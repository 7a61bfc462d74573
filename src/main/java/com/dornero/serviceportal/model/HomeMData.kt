/*
 * Holds today's and upcoming booking lists, mapped from the camelCase JSON keys todayBookings and
 * upcomingBookings.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty when their key is absent.
 */
data class HomeMData(
    @SerializedName("todayBookings"     ) var todayBookings    : ArrayList<TodayBookings>     = arrayListOf(),
    @SerializedName("upcomingBookings"  ) var upcomingBookings : ArrayList<UpcomingBookings>  = arrayListOf()
)
