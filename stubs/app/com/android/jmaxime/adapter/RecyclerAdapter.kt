// Stand-in for the RecyclerAdapter of the com.android.jmaxime.adapter library, which no registry
// serves: written from its callers, with only what they use.
package com.android.jmaxime.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Shows one row per item, each made by the holder class's (ViewGroup) constructor, and hands the
 * listener to every holder.
 */
class RecyclerAdapter<T>(
    private val items: List<T>,
    private val holderClass: KClass<out RecyclerViewHolder<T>>,
    private val listener: RecyclerViewListener?
) : RecyclerView.Adapter<RecyclerViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> {
        val holder = holderClass.java.getConstructor(ViewGroup::class.java).newInstance(parent)
        holder.communication = listener
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
