// Stand-in for the ViewHolder extension of com.decathlon.manager.internal.extensions, which no
// registry serves: written from its callers.
package com.decathlon.manager.internal.extensions

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The context the row was inflated in, the activity that shows the list. */
val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
