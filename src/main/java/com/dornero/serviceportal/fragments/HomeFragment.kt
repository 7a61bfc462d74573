/*
 * Shows the vendor's bookings in two tabs, today and upcoming, inside a ViewPager, and fetches
 * them from the API with a token read from shared preferences. onCreateView builds placeholder
 * tabs and starts the request. A successful reply replaces the adapter with fragments built from
 * the booking lists. An unsuccessful flag, a null body or a network failure hides the progress bar
 * and shows a centred Snackbar. A sticky HitBookingAgain event, delivered only between onStart and
 * onStop, repeats the request.
 */
package com.dornero.serviceportal.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.FragmentHomeBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.Bookings
import com.dornero.serviceportal.model.DashboardBookingsModel
import com.dornero.serviceportal.model.HitBookingAgain
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {
    /**
     * Set in onCreateView and used by the network callbacks, which therefore assume the view has
     * been created.
     */
    private lateinit var mBinding: FragmentHomeBinding
    private var adapter: TabAdapter? = null
    /**
     * Holds the stored key, or "" when the key is absent, so the token!! calls below do not throw
     * on a missing key; an empty token is still sent.
     */
    var token: String? = null
    var mSharedPreferences: SharedPreferences? = null
    var userTasks = arrayListOf<Bookings>()

    /**
     * Because the subscription is sticky, an event posted while the fragment was stopped is
     * delivered as soon as onStart registers it. MAIN mode lets the handler touch the views
     * directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HitBookingAgain) {
        Log.e("TGED", "HITTING BOOKING AGAIN.....")
        // mSharedPreferences is set in onCreateView, which runs before onStart registers this
        // subscriber, so it is non-null here. The stored key already carries its "Bearer " prefix.
        token = mSharedPreferences!!.getString("api_key_vendor", "")
        getTodayAndUpcomingTasks(token!!)
        // This clears every sticky event, not only HitBookingAgain. Without it the retained event
        // would be delivered again on each later onStart and would refetch each time.
        EventBus.getDefault().removeAllStickyEvents()

    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop. This keeps it balanced, since
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentHomeBinding.inflate(inflater,container,false)
        mSharedPreferences = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)
        token = mSharedPreferences!!.getString("api_key_vendor", "")

        // These fragments get no booking lists; they only fill the pager until the request
        // replaces the adapter.
        adapter = TabAdapter(childFragmentManager)
        val todayFragment = TodayOrdersFragment()
        adapter!!.addFragment(todayFragment, "Today Tasks")
        val upcomingFragment = UpComingOrdersFragment()
        adapter!!.addFragment(upcomingFragment, "Upcoming Tasks")
        // The tabs take their titles from the pager's adapter, which is assigned a few lines
        // below.
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager)
        mBinding.tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mBinding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // recreate either page.
        mBinding.viewPager.offscreenPageLimit = 2
        mBinding.viewPager.adapter = adapter
        adapter!!.notifyDataSetChanged()

        val tabs = mBinding.tabLayout.tabCount
        for (i in 0 until tabs) {
            // The TabLayout's first child is the strip that holds one view per tab. Each tab view
            // gets a 20-pixel right margin, since setMargins takes pixels.
            val tab = (mBinding.tabLayout.getChildAt(0) as ViewGroup).getChildAt(i)
            val p = tab.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, 0, 20, 0)
            tab.requestLayout()
        }
        getTodayAndUpcomingTasks(token!!)

        return mBinding.root
    }
    /**
     * Shows the progress bar, builds a new Retrofit client on every call and enqueues
     * getTodayTasks with the token and "application/json". The reply is handled asynchronously,
     * and every outcome hides the progress bar again.
     */
    fun getTodayAndUpcomingTasks(token: String) {
        mBinding.progressBar.visibility = View.VISIBLE
        val retrofitClient = RetrofitClient()
        val retrofit = retrofitClient.getClient(requireActivity())
        val apiService = retrofit!!.create(ApiService::class.java)
        val call = apiService.getTodayTasks(token, "application/json")
        call!!.enqueue(object : Callback<DashboardBookingsModel> {
            override fun onResponse(
                call: Call<DashboardBookingsModel>,
                response: Response<DashboardBookingsModel>
            ) {
                // A null body, which Retrofit returns for non-2xx responses, falls through to the
                // status code below. activity is null once the fragment has left its activity, and
                // the reply is dropped then.
                response.body()?.let { keyModel->
                    activity?.runOnUiThread {
                        // The body must carry success, and on true also data; if either is
                        // missing, the !! throws inside the UI runnable.
                        if (keyModel.success!!) {
                            mBinding.progressBar.visibility = View.GONE
                            // A new adapter is built rather than refilling the old one. Its
                            // fragments come from newInstance with each list, and assigning it to
                            // the pager replaces the placeholder pages.
                            adapter = TabAdapter(childFragmentManager)
                            adapter!!.addFragment(TodayOrdersFragment.newInstance(keyModel.data!!.todayBookings),"Today Tasks")
                            adapter!!.addFragment(UpComingOrdersFragment.newInstance(keyModel.data!!.upcomingBookings),"Upcoming Tasks")
                            adapter!!.notifyDataSetChanged()
                            mBinding.viewPager.offscreenPageLimit=2
                            mBinding.viewPager.adapter = adapter
                            adapter!!.notifyDataSetChanged()
                            // The tabs are rebuilt from the new adapter's titles. The no-op
                            // listener below replaces the one set in onCreateView that moved the
                            // pager on a tab tap.
                            mBinding.tabLayout.setupWithViewPager(mBinding.viewPager)
                            mBinding.tabLayout.setOnTabSelectedListener(object :
                                TabLayout.OnTabSelectedListener {
                                override fun onTabSelected(tab: TabLayout.Tab) {}
                                override fun onTabUnselected(tab: TabLayout.Tab) {}
                                override fun onTabReselected(tab: TabLayout.Tab) {}
                            })
                            // The margin loop is repeated because the rebuilt tabs are new views
                            // without the earlier margins.
                            val tabs = mBinding.tabLayout.tabCount
                            for (i in 0 until tabs) {
                                val tab =
                                    (mBinding.tabLayout.getChildAt(0) as ViewGroup).getChildAt(i)
                                val p = tab.layoutParams as ViewGroup.MarginLayoutParams
                                p.setMargins(0, 0, 20, 0)
                                tab.requestLayout()
                            }
                        } else {
                            mBinding.progressBar.visibility = View.GONE
                            // String concatenation turns a null message into the text "null"
                            // rather than throwing.
                            val snackbar = Snackbar.make(
                                mBinding.root, "" + keyModel.message,
                                Snackbar.LENGTH_LONG
                            )

                            val sbView: View = snackbar.view
                            // snackbar_text is the message TextView inside the Material Snackbar.
                            // Its alignment and gravity are both set so that the text is centred.
                            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            if (textView != null) {
                                // The textAlignment property needs API 17 or higher, which SDK_INT
                                // > JELLY_BEAN selects. Gravity alone is applied on older devices.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                                    textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                textView.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }
                    }

                }?:activity?.runOnUiThread {
                    mBinding.progressBar.visibility = View.GONE
                    // The message shows the HTTP status, for example a 401 reply shows "Error:
                    // 401".
                    val snackbar = Snackbar.make(
                        mBinding.root, "Error: " + response.code(),
                        Snackbar.LENGTH_LONG
                    )

                    val sbView: View = snackbar.view
                    val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    if (textView != null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        textView.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
            // Retrofit calls this when no usable response arrived, such as a network error. The
            // throwable is not shown, only a fixed message.
            override fun onFailure(call: Call<DashboardBookingsModel>, t: Throwable) {
                activity?.runOnUiThread {
                    mBinding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar.make(
                        mBinding.root, "Response Failed",
                        Snackbar.LENGTH_LONG
                    )

                    val sbView: View = snackbar.view
                    val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    if (textView != null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        textView.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
        })

    }


    /**
     * Keeps two parallel lists in which index i of one matches index i of the other, so
     * addFragment order is page order. A null fm throws at construction.
     */
    class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        /**
         * Returns the stored instance each time rather than creating one, so the fragments given
         * to addFragment are the pages shown.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
