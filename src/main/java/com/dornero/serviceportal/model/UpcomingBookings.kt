package com.dornero.serviceportal.model

/**
 * A row of the dashboard's upcoming list: the same fields as a row of the today list.
 */
typealias UpcomingBookings = TodayBookings
