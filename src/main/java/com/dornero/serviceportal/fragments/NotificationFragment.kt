/*
 * Builds the notifications tab: it inflates the view binding, reads the stored vendor key into a
 * bearer token and fills a vertical list with five empty rows. The rows are drawn through a
 * generic adapter that uses NotificationAdapterHolder for each item.
 */
package com.dornero.serviceportal.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.jmaxime.adapter.RecyclerAdapter
import com.dornero.serviceportal.adapters.NotificationAdapterHolder
import com.dornero.serviceportal.application.BaseViewHolder
import com.dornero.serviceportal.databinding.FragmentNotificationBinding

class NotificationFragment : Fragment() {
    private lateinit var mBinding : FragmentNotificationBinding
    lateinit var mSharedPreferences: SharedPreferences
    /**
     * The adapter is given this same list object, so changes to it are changes to the rows it
     * shows.
     */
    var notifications = ArrayList<String>()
    var token : String? = null

    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentNotificationBinding.inflate(inflater, container, false)

        mSharedPreferences = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)
        // getString falls back to "" when no key is stored, so the token is then just "Bearer "
        // with nothing after it.
        token = "Bearer " + mSharedPreferences.getString("api_key_vendor", "")

        val linearLayoutManager = LinearLayoutManager(requireActivity())
        mBinding.recyclerview.layoutManager = linearLayoutManager
        // Placeholder rows until notifications are loaded; the view is made again on each return
        // to the tab, so the rows of the last visit go first.
        notifications.clear()
        notifications.add("")
        notifications.add("")
        notifications.add("")
        notifications.add("")
        notifications.add("")
        // The click listener has an empty body, so tapping a row does nothing.
        val adapter = RecyclerAdapter(
            notifications,
            NotificationAdapterHolder::class,
            object : BaseViewHolder.ItemListener {
                override fun onClick(view: View, position: Int) {
                }
            })
        mBinding.recyclerview.adapter = adapter
        return mBinding.root
    }
}
