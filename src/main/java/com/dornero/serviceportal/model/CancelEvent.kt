/*
 * Carries a single booking_id under the same JSON key; it has no default, so every construction
 * must supply it.
 */
package com.dornero.serviceportal.model

import com.google.gson.annotations.SerializedName

class CancelEvent (
    @SerializedName("booking_id") var booking_id : Int
)
