package com.dornero.dhagenie.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.dornero.serviceportal.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the client for the vendor server named by the base_url setting.
 */
class RetrofitClient {

    fun getClient(activity: Activity): Retrofit? {
        // Replies are handed to the callbacks on the main thread, as on a device.
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(activity.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainThread.post(it) }
            .build()
    }
}
