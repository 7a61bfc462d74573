/*
 * Parses a success, data and message envelope whose data is a list of ServiceDataModel entries.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * data defaults to an empty list, so code can iterate it without a null check unless the JSON
 * holds an explicit null.
 */
class GetServicesModel(
    @SerializedName("success"          ) var success    : Boolean?                    = null,
    @SerializedName("data"             ) var data       : ArrayList<ServiceDataModel> = arrayListOf(),
    @SerializedName("message"          ) var message    : String?                     = null

)
