/*
 * Groups the banners and featured_categories lists that Gson reads from JSON, and each list
 * defaults to empty.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class HomeData(
    @SerializedName("banners") var banners: ArrayList<Banners> = arrayListOf(),
    @SerializedName("featured_categories") var featuredCategories: ArrayList<FeaturedCategories> = arrayListOf()
)
