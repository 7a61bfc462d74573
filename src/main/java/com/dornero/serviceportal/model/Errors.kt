/*
 * Gson maps the validation messages for the new_password and confirm_password JSON keys into two
 * string lists.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a key missing from the JSON leaves an empty list rather than
 * null.
 */
data class Errors(
    @SerializedName("new_password"              )  var newPassword     : ArrayList<String> = arrayListOf(),
    @SerializedName("confirm_password"          )  var confirmPassword : ArrayList<String> = arrayListOf(),
)
