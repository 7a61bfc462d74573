/*
 * Base list-item holder that sends a tap on the whole item view, with its adapter position, to the
 * ItemListener and then to onClickItem.
 */
package com.dornero.serviceportal.application

import android.view.View
import android.view.ViewGroup
import com.android.jmaxime.adapter.RecyclerViewHolder
import com.android.jmaxime.adapter.RecyclerViewListener

abstract class BaseViewHolder<T>(itemView: ViewGroup, resLayout: Int) :
    RecyclerViewHolder<T>(itemView, resLayout) {
    var onClickItem: ((View, Int) -> Unit)? = null

    interface ItemListener : RecyclerViewListener {
        fun onClick(view: View, position: Int)
    }

    init {
        // onClickItem runs only when getCommunication returns non-null, and only after that
        // object, which must implement ItemListener or the cast throws, has been called.
        this.itemView.setOnClickListener { view ->
            getCommunication()?.let {
                (it as ItemListener).onClick(view, adapterPosition)
                onClickItem?.let { nullSafeVar -> nullSafeVar(view, adapterPosition) }
            }
        }
    }
}
