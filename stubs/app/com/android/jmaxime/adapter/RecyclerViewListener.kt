// Stand-in for the RecyclerViewListener of the com.android.jmaxime.adapter library, which no
// registry serves: the type that a list's listener implements.
package com.android.jmaxime.adapter

interface RecyclerViewListener
