/*
 * Data class of contact fields (id, name, phone, email, type and address), each nullable and null
 * until set; equality compares all six.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

data class ComplaintUser (

        @SerializedName("id") var id : Int? = null,
        @SerializedName("name") var name : String? = null,
        @SerializedName("phone") var phone : String? = null,
        @SerializedName("email") var email : String? = null,
        @SerializedName("type") var type : String? = null,
        @SerializedName("address") var address : String? = null

)
