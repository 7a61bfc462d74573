package com.dornero.serviceportal.activities

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dornero.serviceportal.databinding.ActivityLocationBinding

/**
 * Picks the vendor's location: the device's last known position and an address the vendor can
 * edit, filled from an "address" extra when a booking's place is shown. Save returns RESULT_OK
 * with the extras "address", "lat" and "lng".
 */
class LocationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLocationBinding
    var lat = 0.0
    var lng = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Without the location permission there is no known position and 0.0, 0.0 stays.
        val location = try {
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        if (location != null) {
            lat = location.latitude
            lng = location.longitude
        }
        binding.tvLatLng.text = "$lat, $lng"
        binding.etAddress.setText(intent.getStringExtra("address"))

        binding.btnSave.setOnClickListener {
            val data = Intent()
            data.putExtra("address", binding.etAddress.text.toString())
            data.putExtra("lat", lat)
            data.putExtra("lng", lng)
            setResult(RESULT_OK, data)
            finish()
        }

        binding.ivBack.setOnClickListener {
            finish()
        }
    }
}
