/*
 * Wraps a booking response with a success flag, a message and a BookingData payload that starts as
 * an empty instance.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class BookModel (

        @SerializedName("success") var success : Boolean? = null,
        @SerializedName("data") var data : BookingData? = BookingData(),
        @SerializedName("message") var message : String? = null

)
