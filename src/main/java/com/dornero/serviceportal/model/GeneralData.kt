/*
 * Holds an integer booking_id and status, both null when the JSON omits them.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class GeneralData(
    @SerializedName("booking_id"           ) var bookingId         : Int?     = null,
    @SerializedName("status" ) var status       : Int?    = null
    )
