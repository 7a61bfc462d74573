// Stand-in for the RecyclerViewHolder of the com.android.jmaxime.adapter library, which no
// registry serves: written from its callers, with only what they use.
package com.android.jmaxime.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates its row layout into the list and binds one item at a time through onBind.
 */
abstract class RecyclerViewHolder<T>(parent: ViewGroup, resLayout: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(resLayout, parent, false)) {

    internal var communication: RecyclerViewListener? = null
    private var current: Any? = null

    /** The item of the row being bound. */
    @Suppress("UNCHECKED_CAST")
    val item: T
        get() = current as T

    fun getCommunication(): RecyclerViewListener? = communication

    internal fun bind(item: T) {
        current = item
        onBind()
    }

    abstract fun onBind()
}
