/*
 * Takes an OTP, a new password and its confirmation, rejects the form if any of them is empty, and
 * sends them to the ApiService built from RetrofitClient. The confirm button hides the keyboard,
 * validates the fields, then calls resetpassword. That method shows the progress bar and queues
 * the request. Every outcome (success, a failure reported in the body, a missing body, or no
 * response at all) hides the bar and shows a centred Snackbar. Two eye buttons switch their
 * password fields between masked and plain text. Back presses are ignored, so the code closes the
 * screen only after a successful reset.
 */
package com.dornero.serviceportal.activities

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityResetPasswordBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.GeneralModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener can run, because every method here reads views through
     * it.
     */
    private lateinit var binding : ActivityResetPasswordBinding
    /**
     * Fetched once in onCreate; hideSoftKeyboard needs it to be set already.
     */
    private lateinit var inputMethodManager: InputMethodManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        binding.btnConfirm.setOnClickListener {
            hideSoftKeyboard()
            // Only emptiness is checked here; the two passwords are not compared and are sent
            // exactly as typed.
            if (binding.etOTP.text.toString().length == 0 || binding.etPassword.text.toString().length == 0
                || binding.etConfirmPassword.text.toString().length == 0){
                val snackbar = Snackbar
                    .make(binding.root, "Fields cannot be Empty!",Snackbar.LENGTH_LONG)

                val sbView = snackbar.view
                val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                textView?.apply {
                    // Only the textAlignment setting is limited by API level; gravity is set on
                    // every level, so the text is centred either way.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    this.gravity = Gravity.CENTER
                }
                snackbar.show()
            }else{
            // Reads the three fields again after validation; each value is a non-null string at
            // this point.
            resetpassword(binding.etOTP.text.toString(), binding.etPassword.text.toString(), binding.etConfirmPassword.text.toString())
        }
        }

        binding.btnEyePassword.setOnClickListener {
            showHidePass()
        }
        binding.btnEyeConfirmPassword.setOnClickListener {
            showHideConfPass()
        }
    }

    private fun showHideConfPass(){
        // The check compares identity with the shared singleton, which works because both branches
        // assign getInstance() objects. A field that starts with some other transformation goes to
        // the else branch and becomes masked on the first tap.
        if (binding.etConfirmPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.btnEyeConfirmPassword.setImageResource(R.drawable.ic_baseline_visibility_24)
            binding.etConfirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEyeConfirmPassword.setImageResource(R.drawable.ic_baseline_visibility_off_24)
            binding.etConfirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }
    fun showHidePass() {
        // Same toggle as showHideConfPass, applied to the password field and its eye button.
        if (binding.etPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.btnEyePassword.setImageResource(R.drawable.ic_baseline_visibility_24)
            binding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEyePassword.setImageResource(R.drawable.ic_baseline_visibility_off_24)
            binding.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }
    /**
     * The parameters are nullable, but the only caller shown passes field text. The progress bar
     * stays visible until one of the callbacks hides it.
     */
    fun resetpassword(otp: String?, password: String?,confirmpassword: String?){
        binding.progressBar.visibility = View.VISIBLE
        // A new client is built on every call; the !! throws if getClient returns null.
        val retrofitClient = RetrofitClient()
        val retrofitInstance = retrofitClient.getClient(this)
        val retrofitAPI = retrofitInstance!!.create(ApiService::class.java)
        // The content-type value and the three fields go to resetPassword; the !! throws if it
        // returns null instead of a Call.
        val call: Call<GeneralModel> = retrofitAPI.resetPassword("application/json",otp, password,confirmpassword)!!
        // enqueue is asynchronous, so this method returns before either callback runs.
        call.enqueue(object : Callback<GeneralModel> {
            override fun onResponse(call: Call<GeneralModel>, response: Response<GeneralModel>) {
                val model = response.body()
                // Retrofit leaves body() null for non-2xx responses and empty bodies. All of those
                // cases show the status code below.
                if(model!=null) {
                    runOnUiThread {


                        // The !! makes a body without success throw here. For example,
                        // success=false with message "Invalid OTP" shows that text and leaves the
                        // screen open.
                        if (model.success!!) {
                            binding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar
                                .make(binding.root, "" + model.message, Snackbar.LENGTH_LONG)

                            val sbView = snackbar.view
                            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            textView?.apply {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                this.gravity = Gravity.CENTER
                            }

                            // The screen closes once the message has been shown.
                            snackbar.addCallback(object : Snackbar.Callback() {
                                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                    // Runs on any dismissal, whether by timeout or swipe, so the
                                    // activity ends either way.
                                    finish()
                                }
                            })
                            snackbar.show()
                        } else {
                            binding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar
                                .make(binding.root, "" + model.message, Snackbar.LENGTH_LONG)

                            val sbView = snackbar.view
                            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            textView?.apply {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                this.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }

                    }
                }else{
                    runOnUiThread {

                        binding.progressBar.visibility = View.GONE
                        val snackbar = Snackbar
                            .make(binding.root, "Error: " + response.code(), Snackbar.LENGTH_LONG)

                        val sbView = snackbar.view
                        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        textView?.apply {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            this.gravity = Gravity.CENTER
                        }
                        snackbar.show()
                    }

                }
            }
            // Runs when no HTTP response arrives, such as on a network error; the throwable itself
            // is not shown.
            override fun onFailure(call: Call<GeneralModel>, t: Throwable) {
                runOnUiThread {
                    binding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar
                        .make(binding.root, "Response Failed", Snackbar.LENGTH_LONG)

                    val sbView = snackbar.view
                    val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    textView?.apply {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                        this.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
        })

    }
    /**
     * Returns true whenever a view has focus, whatever hideSoftInputFromWindow reports. It returns
     * false when nothing has focus or when an exception is caught.
     */
    fun hideSoftKeyboard(): Boolean {
        try {
            return currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(
                    it.windowToken, 0
                )
                true
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Because super is not called, the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
