/*
 * Shows a booking's details and opens LocationActivity when the address is tapped.
 */
package com.dornero.serviceportal.activities

import android.content.Intent
import android.os.Bundle
import com.dornero.serviceportal.databinding.ActivityServiceDetailBinding
import androidx.appcompat.app.AppCompatActivity

class ServiceDetailActivity : AppCompatActivity() {
    private lateinit var binding : ActivityServiceDetailBinding
    /**
     * Stays empty until onCreate copies the extra into it.
     */
    var booking_id : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityServiceDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws if the starting intent lacks a "book_id" string extra.
        this.booking_id = intent.getStringExtra("book_id")!!

        binding.tvAddress.setOnClickListener{
            // No extras are passed on to LocationActivity.
            var i = Intent(this, LocationActivity::class.java)
            startActivity(i)
        }
    }
}
