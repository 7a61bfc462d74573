/*
 * Binds one item_orders row for a String item, but onBind only wires the location icon and leaves
 * the row's text as the layout defines it.
 */
package com.dornero.serviceportal.adapters

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import com.decathlon.manager.internal.extensions.context
import com.dornero.serviceportal.R
import com.dornero.serviceportal.activities.LocationActivity
import com.dornero.serviceportal.application.BaseViewHolder

/**
 * @purpose : This holder is used to display data in form of list
 * */

class TasksAdapterHolder(parent: ViewGroup) :
    BaseViewHolder<String>(parent, R.layout.item_orders) {

    /**
     * Each bind calls setOnClickListener again, which replaces the listener left by an earlier
     * row, so a recycled view keeps only one handler.
     */
    override fun onBind() {

        itemView.findViewById<ImageView>(R.id.ivLocation).setOnClickListener {
            // The Intent carries no extras, so from this row LocationActivity starts without an
            // address.
            val i = Intent(context, LocationActivity::class.java)
            context.startActivity(i)
        }


    }


}
