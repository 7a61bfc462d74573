/*
 * Shows bookings as list cards: each card fills six text fields, showing "N/A" for missing values,
 * and two icons open a location screen with the address or the phone dialer. Rows are only ever
 * appended through addAllData, which TaskFragment calls with each page it receives, so the list
 * grows in the order pages arrive and is never cleared here.
 */
package com.dornero.serviceportal.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dornero.serviceportal.R
import com.dornero.serviceportal.activities.LocationActivity
import com.dornero.serviceportal.model.Bookings

class TasksAdapter(var context: Activity) :
    RecyclerView.Adapter<TasksAdapter.MyViewHolder>() {
    /**
     * Owned by the adapter and changed only by addAllData; onBindViewHolder indexes it by
     * position, and getItemCount reports its size.
     */
    private val userTasks: MutableList<Bookings> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_orders, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val tasks = userTasks[position]
        holder.tvBooking!!.text = "Booking No. ${tasks.id}"

        // A value counts as missing when it is null, empty or the literal text "null", so a
        // service_name of "null" shows "N/A". Text made only of spaces passes and shows as it is.
        holder.tvBookingType!!.text = if (tasks.service_name != null && tasks.service_name != "null" && tasks.service_name!!.isNotEmpty()) {
            "${tasks.service_name!!}"
        } else {
            "N/A"
        }

        holder.tvDate!!.text =
            if (tasks.date != null && tasks.date != "null" && tasks.date!!.isNotEmpty()) {
                "${tasks.date!!}"
            } else {
                "N/A"
            }

        holder.tvMobile!!.text =
            if (tasks.phone != null && tasks.phone != "null" && tasks.phone!!.isNotEmpty()) {
                "${tasks.phone!!}"
            } else {
                "N/A"
            }


        holder.tvStatus!!.text =
            if (tasks.bookingStatus != null && tasks.bookingStatus != "null" && tasks.bookingStatus!!.isNotEmpty()) {
                "${tasks.bookingStatus!!}"
            } else {
                "N/A"
            }

        holder.tvAddress!!.text =
            if (tasks.address != null && tasks.address != "null" && tasks.address!!.isNotEmpty()) {
                "${tasks.address!!}"
            } else {
                "N/A"
            }


        // Uses the same null, "null" and empty checks as the address text. LocationActivity is
        // given the address.
        holder.ivLocation!!.setOnClickListener {
            if (tasks.address != null && tasks.address != "null") {
                if (tasks.address!!.length > 0) {
                    val i = Intent(context, LocationActivity::class.java)
                    i.putExtra("address", tasks.address)
                    context.startActivity(i)
                } else {
                    Toast.makeText(context, "Address not provided", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(context, "Address not provided", Toast.LENGTH_SHORT).show()
            }
        }

        // Uses the same null, "null" and empty checks as the phone text.
        holder.ivCall!!.setOnClickListener {
            if (tasks.phone != null && tasks.phone != "null") {
                if (tasks.phone!!.length > 0) {
                    // ACTION_DIAL opens the dialer with the number filled in but places no call.
                    // The phone text goes into the tel: URI as it is.
                    val i = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${tasks.phone}"))
                    context.startActivity(i)
                } else {
                    Toast.makeText(context, "Number not provided", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(context, "Number not provided", Toast.LENGTH_SHORT).show()
            }
        }


    }

    override fun getItemCount(): Int {
        return userTasks.size
    }

    fun addAllData(newTasks: List<Bookings>?) {
        if (newTasks != null) {
            userTasks.addAll(newTasks)
            // Rebinds every row, not only the appended ones. An empty list still triggers this
            // call, while null changes nothing.
            notifyDataSetChanged()
        }
    }

    /**
     * Each view is nullable because findViewById returns null for an id not in item_orders.
     * onBindViewHolder dereferences them with !!, so a missing id fails at bind time.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBooking: TextView? = itemView.findViewById(R.id.tvBookings)
        var tvBookingType: TextView? = itemView.findViewById(R.id.tvBooking)
        var tvDate: TextView? = itemView.findViewById(R.id.tvDate)
        var tvMobile: TextView? = itemView.findViewById(R.id.tvMobile)
        var tvStatus: TextView? = itemView.findViewById(R.id.tvStatus)
        var tvAddress: TextView? = itemView.findViewById(R.id.tvAddress)
        var ivLocation: ImageView? = itemView.findViewById(R.id.ivLocation)
        var ivCall: ImageView? = itemView.findViewById(R.id.ivCall)
    }
}
