/*
 * Groups a user with three lists: active bookings, previous bookings and complaints, each starting
 * as an empty list rather than null, while the user starts as an empty User.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class BookingsData (

        @SerializedName("user") var user : User? = User(),
        @SerializedName("active_bookings") var activeBookings : ArrayList<ActiveBookings> = arrayListOf(),
        @SerializedName("previous_bookings") var previousBookings : ArrayList<PreviousBookings> = arrayListOf(),
        @SerializedName("user_complaints") var userComplaints : ArrayList<UserComplaints> = arrayListOf()

)
