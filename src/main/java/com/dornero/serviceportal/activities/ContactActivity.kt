/*
 * Runs a contact form that sends a name, email, phone number and message to the server through the
 * ApiService built by RetrofitClient. The send button checks that all four fields are filled, then
 * calls contact(). contact() blocks touches and shows a progress bar before it queues the request.
 * Each callback outcome hides the bar: on success the screen closes with the server's message, and
 * in every other case touches are turned back on so the user can try again.
 */
package com.dornero.serviceportal.activities

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.databinding.ActivityContactBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.GeneralModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.widget.TextView

class ContactActivity : AppCompatActivity() {
    private lateinit var binding:ActivityContactBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityContactBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.btnSend.setOnClickListener {
            val name=binding.etName.text.toString()
            val email=binding.etEmail.text.toString()
            val message=binding.etMessage.text.toString()
            val phone=binding.etMobileNumber.text.toString()
            // isNotEmpty only checks length, so a field holding only spaces passes, and the email
            // and phone formats are not checked here.
            if(name.isNotEmpty() && email.isNotEmpty() &&message.isNotEmpty() &&phone.isNotEmpty()){
                contact(name,email,message,phone)
            }else{
                val snackbar= Snackbar.make(binding.root,"Above Fields cannot be empty!",
                    Snackbar.LENGTH_LONG)
                val sbView = snackbar.view
                // The snackbar's own text view is looked up so its message can be centred; the
                // null check skips styling if the lookup finds nothing.
                val sbTextView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                if (sbTextView != null) {
                    // JELLY_BEAN is API 16, so textAlignment is set only on API 17 and later,
                    // where it exists; the gravity on the next line centres the text on every
                    // version.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    sbTextView.gravity = Gravity.CENTER
                }
                snackbar.show()
            }
        }
    }
    /**
     * Callers must check the fields first; this method sends whatever it is given and handles the
     * whole request life cycle, including restoring the UI.
     */
    fun contact(name: String, email: String, message: String,phone:String) {
        // Block touches while the request is running
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        binding.progressBar.visibility = View.VISIBLE
        // A new client is built on every send, and getClient receives this activity as its
        // context.
        val retrofitClient = RetrofitClient()
        val client = retrofitClient.getClient(this)
        val apiService = client!!.create(ApiService::class.java)
        // The arguments go in a different order from contact()'s parameters (phone before
        // message), so any change to sendContactUS's signature must keep this mapping in line.
        val call: Call<GeneralModel> =
            apiService.sendContactUS(
                "application/json",
                name,
                email,
                phone,
                message

            )
        // enqueue runs the request off the main thread and returns at once; the callbacks wrap UI
        // work in runOnUiThread so views are touched only on the main thread.
        call.enqueue(object : Callback<GeneralModel?> {
            override fun onResponse(
                call: Call<GeneralModel?>,
                response: Response<GeneralModel?>,
            ) {
                // body() is null when the server answers with an error status or no body; that
                // path only restores touch and hides the bar, with no message shown.
                val model = response.body()
                if (model != null) {
                    runOnUiThread {
                        if (model.success!!) {
                            binding.progressBar.visibility = View.GONE
                            Toast.makeText(this@ContactActivity, "${model.message}", Toast.LENGTH_SHORT).show()
                           // The touch block is not cleared here because finishing the activity
                           // removes its window.
                           finish()

                        }  else {
                            // The server answered but reported failure (success is false), and the
                            // user sees "Connection Error".
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            binding.progressBar.visibility = View.GONE
                            val snackbar =
                                Snackbar.make(binding.root, "Connection Error", Snackbar.LENGTH_LONG)
                            val sbView = snackbar.view
                            val sbTextView =
                                sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                            if (sbTextView != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }
                    }
                } else {
                    runOnUiThread {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }

            // This is called when no usable response arrives, such as a network error or a body
            // that cannot be parsed, and "Response Failed" is shown.
            override fun onFailure(call: Call<GeneralModel?>, t: Throwable) {
                runOnUiThread {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    binding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar.make(
                        binding.root,
                        "Response Failed",
                        Snackbar.LENGTH_LONG
                    )
                    val sbView = snackbar.view
                    val sbTextView =
                        sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    if (sbTextView != null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                        sbTextView.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
        })
    }
}
