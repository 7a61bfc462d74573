/*
 * Data class response in which data is a plain string and errors holds an Errors object that
 * starts as an empty instance.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

data class ChangePasswordModel(
        @SerializedName("success") var success : Boolean? = null,
        @SerializedName("data") var data : String? = null,
        @SerializedName("message") var message : String? = null,
        @SerializedName("errors") var errors : Errors? = Errors()
)
