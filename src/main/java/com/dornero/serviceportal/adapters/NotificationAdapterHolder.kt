package com.dornero.serviceportal.adapters

import android.view.ViewGroup
import com.dornero.serviceportal.R
import com.dornero.serviceportal.application.BaseViewHolder

/**
 * @purpose : This holder is used to display data in form of list
 * */

class NotificationAdapterHolder(parent: ViewGroup) :
    BaseViewHolder<String>(parent, R.layout.item_notification) {

    /**
     * Binds nothing, so each row shows item_notification exactly as inflated.
     */
    override fun onBind() {

    }
}
