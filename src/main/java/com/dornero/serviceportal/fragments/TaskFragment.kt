package com.dornero.serviceportal.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.FragmentTaskBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.Bookings
import com.dornero.serviceportal.model.MyTasksModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the vendor's bookings one page at a time and appends the next page when the list is
 * scrolled to the bottom.
 */
class TaskFragment : Fragment() {
    private lateinit var mBinding: FragmentTaskBinding
    private lateinit var mRecyclerView: RecyclerView
    private var tasksAdapter: TasksAdapter? = null
    var userTasks: ArrayList<Bookings> = ArrayList()
    var mSharedPreferences: SharedPreferences? = null
    var currentPage = 0
    var totalPages = 0
    var pageNo = 0

    override fun onResume() {
        super.onResume()
        // On a new, empty list and until a response arrives, currentPage and totalPages are both
        // 0, so the scroll check asks for no further page. A list that holds pages keeps its
        // counters, so paging goes on after a return to this screen.
        if (tasksAdapter!!.itemCount == 0) {
            pageNo = 0
            currentPage = 0
            totalPages = 0
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentTaskBinding.inflate(inflater, container, false)

        mSharedPreferences = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)

        mRecyclerView = mBinding.loadMoreRecyclerView
        mRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        tasksAdapter = TasksAdapter(requireActivity())
        mRecyclerView.adapter = tasksAdapter
        // The first request always uses pageNo, which is 0 here.
        getAllTasks(mSharedPreferences!!.getString("api_key_vendor", ""), pageNo)

        // Load the next page once the list is scrolled to the bottom
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false at the bottom, and also when the list is too
                // short to scroll, so this runs on every scroll-state change while there. The
                // progress bar shows while a page is on its way, and then no page is asked again.
                if (!recyclerView.canScrollVertically(1) && mBinding.progressBar.visibility != View.VISIBLE
                ) {
                    // The next page follows the last page the server reported. For example,
                    // currentPage 2 of totalPages 5 requests page 3.
                    if (currentPage < totalPages) {
                        pageNo = currentPage + 1
                        getAllTasks(mSharedPreferences!!.getString("api_key_vendor", ""), pageNo)
                    }
                }
            }
        })

        return mBinding.root
    }

    /**
     * Shows the progress bar and enqueues the request. Results are added to the adapter and never
     * replace what it already holds.
     */
    private fun getAllTasks(token: String?, pageNo: Int?) {
        mBinding.progressBar.visibility = View.VISIBLE
        val retrofitClient = RetrofitClient()
        val retrofit = retrofitClient.getClient(requireActivity())
        val service = retrofit!!.create(ApiService::class.java)
        val call = service.userTasks(token, "application/json", pageNo)
        call!!.enqueue(object : Callback<MyTasksModel> {
            override fun onResponse(call: Call<MyTasksModel>, response: Response<MyTasksModel>) {
                val keyModel: MyTasksModel? = response.body()
                // Success needs a non-null body with success == true. Otherwise the server message
                // is shown, or "Unknown error" if there is none.
                if (keyModel != null && keyModel.success == true) {
                    mBinding.progressBar.visibility = View.GONE

                    // A successful response must carry data, currentPage and totalPages, or the !!
                    // assertions throw.
                    currentPage = keyModel.data!!.currentPage!!
                    totalPages = keyModel.data!!.totalPages!!
                    // userTasks holds only the latest page. The adapter keeps the accumulated
                    // list.
                    userTasks = keyModel.data!!.bookings

                        if(userTasks.isNotEmpty()){
                            tasksAdapter!!.addAllData(userTasks)

                        }
                } else {
                    mBinding.progressBar.visibility = View.GONE
                    val errorMessage = keyModel?.message ?: "Unknown error"
                    showErrorSnackbar(errorMessage)
                }
            }

            override fun onFailure(call: Call<MyTasksModel>, t: Throwable) {
                mBinding.progressBar.visibility = View.GONE
                showErrorSnackbar("Failed to load data")
            }
        })
    }

    /**
     * The snackbar_text lookup can return null, so centring is skipped then.
     */
    private fun showErrorSnackbar(message: String) {
        val snackbar = Snackbar.make(mBinding.root, message, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
        if (sbTextView != null) {
            sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            sbTextView.gravity = Gravity.CENTER
        }
        snackbar.show()
    }
}
