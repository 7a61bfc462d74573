/*
 * Shows today's bookings in a RecyclerView and receives the list through EventBus rather than
 * fragment arguments. newInstance posts the list as a sticky ActiveEvent. The fragment registers
 * in onStart, after onCreateView has inflated the binding, so the sticky event arrives in a ready
 * view and replaces the adapter that was built over the empty list. onStop unregisters, and
 * because the event stays sticky it is delivered again on every later onStart, which rebuilds the
 * adapter each time. A sticky CancelEvent only refreshes the stored token from shared preferences.
 */
package com.dornero.serviceportal.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.jmaxime.adapter.RecyclerAdapter
import com.dornero.serviceportal.adapters.TodayOrdersAdapterHolder
import com.dornero.serviceportal.application.BaseViewHolder
import com.dornero.serviceportal.databinding.FragmentTodayOrdersBinding
import com.dornero.serviceportal.model.ActiveEvent
import com.dornero.serviceportal.model.CancelEvent
import com.dornero.serviceportal.model.TodayBookings

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TodayOrdersFragment : Fragment() {
    /**
     * This is set in onCreateView, and both event handlers use it, so they must only run after the
     * view is inflated; registering in onStart makes sure of that.
     */
    private lateinit var mBinding: FragmentTodayOrdersBinding
    var mSharedPreferences: SharedPreferences? = null
    var token: String? = null
    /**
     * This starts empty so onCreateView can build an adapter before any event arrives; the event
     * swaps in its own list rather than filling this one.
     */
    var activeBookings: ArrayList<TodayBookings>? = ArrayList<TodayBookings>()

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onMessageEvent(ev:ActiveEvent?){
        // The event is taken to be non-null; a null event throws here.
        Log.e("TGED","event previousBOOKINGs=> "+ev!!.activeBookings.size)
        activeBookings=ev.activeBookings
       // A new adapter is built over the event's list rather than updating the one attached in
       // onCreateView.
       var adapter= RecyclerAdapter(
            activeBookings!!,
            TodayOrdersAdapterHolder::class,
            object : BaseViewHolder.ItemListener {
                override fun onClick(view: View, position: Int) {
                }
            })
        adapter.notifyDataSetChanged()
        mBinding.recyclerView.adapter = adapter
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onMessageEvent(ev: CancelEvent?){
        // If the preference key is missing, the default "" makes the token "Bearer ".
        token = "Bearer " + mSharedPreferences!!.getString("api_key_vendor", "")
    }

    companion object {

        // The bookings reach the fragment through a sticky event delivered once it registers.
        fun newInstance(activeBooking: ArrayList<TodayBookings>): TodayOrdersFragment {

            val fragment = TodayOrdersFragment()
            Log.e("TGED", "ACTIVESIZE=> " + activeBooking.size)
            // postSticky keeps only the latest ActiveEvent, so a second call replaces the list
            // that any fragment receives when it next registers.
            EventBus.getDefault().postSticky(ActiveEvent(activeBooking))
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentTodayOrdersBinding.inflate(inflater, container, false)
        mSharedPreferences =
            requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)
        token = mSharedPreferences!!.getString("api_key_vendor", "")

        val layoutManager =
            LinearLayoutManager(requireActivity())
        mBinding.recyclerView.layoutManager = layoutManager

        var adapter= RecyclerAdapter(
            activeBookings!!,
            TodayOrdersAdapterHolder::class,
            object : BaseViewHolder.ItemListener {
                override fun onClick(view: View, position: Int) {
                }
            })
        adapter.notifyDataSetChanged()
        mBinding.recyclerView.adapter = adapter
        return mBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Registering here delivers any held sticky ActiveEvent or CancelEvent at once, on the
        // main thread.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
