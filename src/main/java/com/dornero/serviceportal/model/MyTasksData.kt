package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * Pages count from 1; bookings holds only this page.
 */
class MyTasksData(
    @SerializedName("current_page") var currentPage: Int? = null,
    @SerializedName("total_pages") var totalPages: Int? = null,
    @SerializedName("bookings") var bookings: ArrayList<Bookings> = arrayListOf()
)
