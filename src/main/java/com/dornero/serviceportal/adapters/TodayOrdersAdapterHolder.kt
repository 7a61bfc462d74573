/*
 * Fills one item_orders row from a TodayBookings value. onBind writes the booking number, date,
 * phone, address, status and service name into their TextViews, then wires the location and call
 * icons. Each text field goes through the same three tests, so a null, the literal text "null" and
 * an empty string all show as "N/A". The click handlers read item when tapped rather than when
 * bound, and repeat the address and phone tests to choose between starting an Intent and showing a
 * short Toast.
 */
package com.dornero.serviceportal.adapters

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.decathlon.manager.internal.extensions.context
import com.dornero.serviceportal.R
import com.dornero.serviceportal.activities.LocationActivity
import com.dornero.serviceportal.application.BaseViewHolder
import com.dornero.serviceportal.model.TodayBookings

/**
 * @purpose : This holder is used to display data in form of list
 * */

class TodayOrdersAdapterHolder(parent: ViewGroup) :
    BaseViewHolder<TodayBookings>(parent, R.layout.item_orders) {


    /**
     * Runs on every bind of a possibly recycled row; each branch below writes its TextView, so no
     * text from an earlier booking survives a normal bind.
     */
    override fun onBind() {
        // item.id is joined as-is with no N/A test, so a null id reads "Booking No. null".
        itemView.findViewById<TextView>(R.id.tvBookings).text = "Booking No. "+ item.id

        // Example: a date of null, "null" or "" each gives "N/A"; any other value is shown through
        // string concatenation, so a date whose text is "abc" shows "abc".
        if(item.date!=null){
            if (item.date.toString().equals("null")){
                itemView.findViewById<TextView>(R.id.tvDate).text = "N/A"
            } else {
                if (item.date.toString().length>0){
                    itemView.findViewById<TextView>(R.id.tvDate).text = ""+item.date
                } else {
                    itemView.findViewById<TextView>(R.id.tvDate).text = "N/A"
                }

            }
        } else {
            itemView.findViewById<TextView>(R.id.tvDate).text = "N/A"
        }

        // Same tests as the date; the ivCall handler below reuses this phone value to build the
        // dial request.
        if(item.phone!=null){
            if (item.phone.toString().equals("null")){
                itemView.findViewById<TextView>(R.id.tvMobile).text = "N/A"
            } else {
                if (item.phone.toString().length>0){
                    itemView.findViewById<TextView>(R.id.tvMobile).text = ""+item.phone
                } else {
                    itemView.findViewById<TextView>(R.id.tvMobile).text = "N/A"
                }

            }
        } else {
            itemView.findViewById<TextView>(R.id.tvMobile).text = "N/A"
        }

        // Unlike the other fields, location is compared with "null" directly rather than through
        // toString, and the ivLocation handler repeats that exact comparison.
        if(item.location!=null){
            if (item.location.equals("null")){
                itemView.findViewById<TextView>(R.id.tvAddress).text = "N/A"
            } else {
                if (item.location.toString().length>0){
                    itemView.findViewById<TextView>(R.id.tvAddress).text = ""+item.location
                } else {
                    itemView.findViewById<TextView>(R.id.tvAddress).text = "N/A"
                }

            }
        } else {
            itemView.findViewById<TextView>(R.id.tvAddress).text = "N/A"
        }

        if(item.bookingStatus!=null){
            if (item.bookingStatus.toString().equals("null")){
                itemView.findViewById<TextView>(R.id.tvStatus).text = "N/A"
            } else {
                if (item.bookingStatus.toString().length>0){
                    itemView.findViewById<TextView>(R.id.tvStatus).text = ""+item.bookingStatus
                } else {
                    itemView.findViewById<TextView>(R.id.tvStatus).text = "N/A"
                }

            }
        } else {
            itemView.findViewById<TextView>(R.id.tvStatus).text = "N/A"
        }

        // service is asserted with !!, so a booking whose service is null throws a
        // NullPointerException here, and the icon listeners below are not set for this bind.
        if(item.service!!.name!=null){
            if (item.service!!.name.toString().equals("null")){
                itemView.findViewById<TextView>(R.id.tvBooking).text = "N/A"
            } else {
                if (item.service!!.name.toString().length>0){
                    itemView.findViewById<TextView>(R.id.tvBooking).text = ""+item.service!!.name
                } else {
                    itemView.findViewById<TextView>(R.id.tvBooking).text = "N/A"
                }

            }
        } else {
            itemView.findViewById<TextView>(R.id.tvBooking).text = "N/A"
        }

        // Uses the same tests as tvAddress, so the toast appears exactly when the address reads
        // "N/A". LocationActivity is given this address.
        itemView.findViewById<ImageView>(R.id.ivLocation).setOnClickListener {

            // item.location is read at tap time, so the address comes from whichever booking the
            // holder shows when the icon is pressed.
            if (item.location!=null && !item.location.equals("null")){
                if (item.location.toString().length>0){
                    val i = Intent(context, LocationActivity::class.java)
                    i.putExtra("address", item.location)
                    context.startActivity(i)
                } else {
                    Toast.makeText(context, "Address not provided", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(context, "Address not provided", Toast.LENGTH_SHORT).show()
            }
        }

        // Only a phone that would display as text is dialled: "tel:" plus the value, so 12345
        // becomes tel:12345. ACTION_DIAL opens the dialer with the number filled in but places no
        // call; null, "null" or an empty phone shows a Toast instead.
        itemView.findViewById<ImageView>(R.id.ivCall).setOnClickListener {

            if (item.phone!=null && !item.phone.equals("null")){
                if (item.phone.toString().length>0){
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone))
                    context.startActivity(dialIntent)
                } else {
                    Toast.makeText(context, "Number not provided", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(context, "Number not provided", Toast.LENGTH_SHORT).show()
            }
        }


    }


}
