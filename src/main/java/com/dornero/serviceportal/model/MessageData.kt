/*
 * Describes one message record with complaint, user and timestamp fields; every field is nullable
 * and stays null when the JSON omits it.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

/**
 * created_at and updated_at are kept as raw strings, and nothing here parses them into dates.
 */
data class MessageData(
    @SerializedName("complaint_id") var complaintId:String?=null,
    @SerializedName("message") var message:String?=null,
    @SerializedName("user_id") var userId:Int?=null,
    @SerializedName("user_type") var userType:String?=null,
    @SerializedName("updated_at") var updatedAt:String?=null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("id") var id:Int? = null
)
