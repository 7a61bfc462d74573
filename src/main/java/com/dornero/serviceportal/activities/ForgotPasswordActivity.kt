/*
 * Runs a screen where the user enters a number, sends it to the server and, if the server reports
 * success, moves on to ResetPasswordActivity. onCreate inflates the view binding and gets the
 * keyboard service, then wires the send and back buttons. Tapping send hides the keyboard, checks
 * that the field is not empty, and calls forgotpassword. That method shows the progress bar and
 * sends the request asynchronously through RetrofitClient and ApiService. The callback hides the
 * bar again and shows the server message, the HTTP code or a fixed failure text in a centered
 * Snackbar.
 */
package com.dornero.serviceportal.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityForgotPasswordBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.ForgotPassModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; because it is lateinit, touching it before setContentView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityForgotPasswordBinding
    /**
     * Needed by hideSoftKeyboard; it is set in onCreate before any click listener can fire.
     */
    private lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The keyboard is hidden before validation, so it closes whether or not the request goes
        // out.
        binding.btnSend.setOnClickListener {
            hideSoftKeyboard()

            // Only emptiness is checked, so a value such as " " passes and is sent unchanged as
            // the phone argument.
            if (binding.etMobileNumber.text.toString().isNotEmpty()){
                forgotpassword(
                    binding.etMobileNumber.text.toString()
                )
            }else{
                // Creating the instance of Snackbar
                val snackbar = Snackbar.make(binding.root, "Email cannot be Empty!", Snackbar.LENGTH_LONG)

                // Get the Snackbar view
                val sbView: View = snackbar.view

                // Get the TextView within the Snackbar view
                val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                sbTextView?.apply {
                    // The branch runs only above JELLY_BEAN, so textAlignment, which needs API 17,
                    // is set from API 17 up; gravity below is applied on every version.
                    @Suppress("DEPRECATION")
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        // Set the TextView's text alignment
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    gravity = Gravity.CENTER
                }
                snackbar.show()
            }

        }

        // Closing the screen returns the user to whatever activity launched it.
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * A new client and service are built on every call, and the progress bar stays visible until
     * one of the callbacks hides it. If getClient or the service method returns null, the !!
     * throws before any request is queued.
     */
    fun forgotpassword(phone: String) {

        binding.progressBar.visibility = View.VISIBLE
        val retrofitClient = RetrofitClient()
        val retrofit = retrofitClient.getClient(this)
        val service = retrofit!!.create(ApiService::class.java)
        // The first argument is passed as the content type and the second is the entered number.
        val call: Call<ForgotPassModel>? = service.forgotpassword("application/json",phone)

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so the runOnUiThread blocks run straight away.
        call!!.enqueue(object : Callback<ForgotPassModel> {
            override fun onResponse(
                call: Call<ForgotPassModel>,
                response: Response<ForgotPassModel>
            ) {

                // Retrofit gives a null body for any non-2xx status, so server errors land in the
                // else branch, which shows the status code instead of a server message.
                val keyModel = response.body()
                // A parsed body means a 2xx reply, and the server's own success flag then picks
                // the branch.
                if (keyModel != null) {
                    this@ForgotPasswordActivity.runOnUiThread {
                        // If the reply omits success, the !! throws inside the callback and the
                        // progress bar is left showing.
                        if (keyModel.success!!) {
                            binding.progressBar.visibility = View.GONE
                            // Creating the instance of Snackbar
                            val snackbar = Snackbar.make(binding.root, "${keyModel.message}", Snackbar.LENGTH_LONG)

                            // Get the Snackbar view
                            val sbView: View = snackbar.view

                            // Get the TextView within the Snackbar view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            sbTextView?.apply {
                                @Suppress("DEPRECATION")
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    // Set the TextView's text alignment
                                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                gravity = Gravity.CENTER
                            }
                            snackbar.show()

                            // On success the reset screen is started, and finish() removes this
                            // one from the back stack, so pressing back there skips it.
                            val i = Intent(this@ForgotPasswordActivity, ResetPasswordActivity::class.java)
                            startActivity(i)
                            finish()
                        }else {
                            // When the server reports a failure, the user stays here with the
                            // entered text intact and can tap send again.
                            binding.progressBar.visibility = View.GONE
                            // Creating the instance of Snackbar
                            val snackbar = Snackbar.make(binding.root, "${keyModel.message}", Snackbar.LENGTH_LONG)

                            // Get the Snackbar view
                            val sbView: View = snackbar.view

                            // Get the TextView within the Snackbar view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            sbTextView?.apply {
                                @Suppress("DEPRECATION")
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    // Set the TextView's text alignment
                                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }
                    }

                } else {
                    this@ForgotPasswordActivity.runOnUiThread {
                        binding.progressBar.visibility = View.GONE

                        // Creating the instance of Snackbar
                        val snackbar = Snackbar.make(binding.root, "Error: " + response.code(), Snackbar.LENGTH_LONG)

                        // Get the Snackbar view
                        val sbView: View = snackbar.view

                        // Get the TextView within the Snackbar view
                        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        sbTextView?.apply {
                            @Suppress("DEPRECATION")
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                // Set the TextView's text alignment
                                textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            gravity = Gravity.CENTER
                        }
                        snackbar.show()

                    }
                }
            }

            // Called for network errors or when the body cannot be converted; the Throwable is not
            // shown, only the fixed text.
            override fun onFailure(call: Call<ForgotPassModel>, t: Throwable) {
                this@ForgotPasswordActivity.runOnUiThread {
                    binding.progressBar.visibility = View.GONE
                    // Creating the instance of Snackbar
                    val snackbar = Snackbar.make(binding.root, "Response Failed", Snackbar.LENGTH_LONG)

                    // Get the Snackbar view
                    val sbView: View = snackbar.view

                    // Get the TextView within the Snackbar view
                    val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    sbTextView?.apply {
                        @Suppress("DEPRECATION")
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            // Set the TextView's text alignment
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                        gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
        })
    }

    /**
     * Returns true only when a view had focus and the hide call did not throw; the shown click
     * listener ignores the result.
     */
    fun hideSoftKeyboard(): Boolean {
        return try {
            if (currentFocus != null) {
                // Passing 0 means no extra hide flags, and the window token of the focused view
                // picks which input session to close.
                inputMethodManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
                )
                true
            } else false
        } catch (e: Exception) {
            // Any exception is printed and reported as false rather than passed on, so a failed
            // hide never stops the send flow.
            e.printStackTrace()
            false
        }
    }
}
