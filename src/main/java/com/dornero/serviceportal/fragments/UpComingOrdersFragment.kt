/*
 * Shows upcoming bookings in a RecyclerView and receives the list through EventBus. newInstance
 * posts the list as a sticky PreviousEvent. The fragment gets that event once onStart registers
 * it, after onCreateView has inflated the binding and attached an adapter over the empty list. The
 * handler then swaps in a new adapter over the delivered list, and because the event stays sticky
 * this repeats on every onStart. A non-sticky RepeatEvent arrives only while the fragment is
 * started and is passed to repeat by booking id.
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
import com.dornero.serviceportal.adapters.UpcomingOrdersAdapterHolder
import com.dornero.serviceportal.application.BaseViewHolder
import com.dornero.serviceportal.databinding.FragmentUpComingOrdersBinding
import com.dornero.serviceportal.model.PreviousEvent
import com.dornero.serviceportal.model.RepeatEvent
import com.dornero.serviceportal.model.UpcomingBookings

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpComingOrdersFragment : Fragment() {

    companion object {
        // The bookings reach the fragment through a sticky event delivered once it registers.
        fun newInstance(upcomingBookings: ArrayList<UpcomingBookings>): UpComingOrdersFragment {
            val fragment = UpComingOrdersFragment()
            Log.e("TGED","SIZEPREVIOUS=> "+upcomingBookings.size)
            // PreviousEvent carries the upcoming list here; only the latest sticky PreviousEvent
            // is held, so a later newInstance replaces it.
            EventBus.getDefault().postSticky(PreviousEvent(upcomingBookings))
            return fragment
        }
    }

    private lateinit var mBinding: FragmentUpComingOrdersBinding
    var mSharedPreferences: SharedPreferences? = null
    var token: String? = null
    /**
     * This stays empty until a PreviousEvent arrives, so onCreateView can bind an adapter before
     * then.
     */
    var upcomingBookings: ArrayList<UpcomingBookings>? = ArrayList<UpcomingBookings>()

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onMessageEvent(ev:PreviousEvent?){
        Log.e("TGED","event previousBOOKINGs=> "+ev!!.previousBookings.size)
        // The field now refers to the event's own list, not a copy made here.
        upcomingBookings=ev.previousBookings
       var adapter= RecyclerAdapter(
            upcomingBookings!!,
            UpcomingOrdersAdapterHolder::class,
            object : BaseViewHolder.ItemListener {
                override fun onClick(view: View, position: Int) {
                }
            })
        adapter.notifyDataSetChanged()
        mBinding.recyclerView.adapter = adapter
    }

    /**
     * This is not sticky, so a RepeatEvent posted while the fragment is stopped is never delivered
     * to it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(ev: RepeatEvent?){
        Log.e("TGED","HERE IT IS REBOOK")
        // A null event throws here, before repeat is reached.
        repeat(ev!!.bookingId)
    }

    fun repeat(booking_id: Int) {
        Log.e("TGED","HERE IT IS   asdasdasdsd")
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mBinding = FragmentUpComingOrdersBinding.inflate(inflater, container, false)
        mSharedPreferences =
            requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)
        // With no stored key, the default "" gives the token "Bearer ".
        token = "Bearer " + mSharedPreferences!!.getString("api_key_vendor", "")

        val layoutManager =
            LinearLayoutManager(requireActivity())
        mBinding.recyclerView.layoutManager = layoutManager

        var adapter= RecyclerAdapter(
            upcomingBookings!!,
            UpcomingOrdersAdapterHolder::class,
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
        // The sticky PreviousEvent is delivered here on the main thread, once the view already
        // exists.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        // After unregistering, RepeatEvents are no longer received; the sticky list is delivered
        // again on the next onStart.
        EventBus.getDefault().unregister(this)
    }
}
