/*
 * Describes one service by id and name, keeping price, offer price and offer as strings exactly as
 * received, with no numeric conversion here.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class BookingService (

        @SerializedName("id") var id : Int? = null,
        @SerializedName("name") var name : String? = null,
        @SerializedName("price") var price : String? = null,
        @SerializedName("offer_price") var offerPrice : String? = null,
        @SerializedName("offer") var offer : String? = null

)
