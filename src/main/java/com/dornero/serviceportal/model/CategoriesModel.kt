/*
 * Response envelope whose JSON data array maps to categoryData, a list of CategoryData that starts
 * empty.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class CategoriesModel (

        @SerializedName("success") var success : Boolean? = null,
        @SerializedName("data") var categoryData : ArrayList<CategoryData> = arrayListOf(),
        @SerializedName("message") var message : String? = null

)
