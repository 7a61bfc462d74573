/*
 * Lets the user change their password. There are three input fields, each with an eye button that
 * toggles masking, and a confirm button that checks all three are non-empty before sending them
 * with a stored token through a Retrofit call. onCreate reads the token from shared preferences
 * and wires the listeners. changePassword shows a progress bar and enqueues the request, and its
 * callback reports the outcome by snackbar or toast. The activity closes only after the snackbar
 * for a successful change is dismissed. The binding and the input method manager are set in
 * onCreate, so no listener or request can run before it.
 */
package com.dornero.serviceportal.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityChangePasswordBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.ChangePasswordModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate. Every method reaches the views through it, so none of them may run
     * before onCreate.
     */
    private lateinit var binding: ActivityChangePasswordBinding

    /**
     * Read once in onCreate and sent as the first argument of changepassword, so a later change to
     * the stored key is not seen by a screen that is already open.
     */
    var token: String? = null
    /**
     * Used only by hideSoftKeyboard; it is lateinit and set in onCreate.
     */
    private lateinit var inputMethodManager: InputMethodManager
    var mSharedPreferences: SharedPreferences? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // The key read below must have been written to this same private file; if it is absent,
        // getString returns the given default.
        mSharedPreferences = getSharedPreferences("preference", MODE_PRIVATE)

        token = mSharedPreferences!!.getString("api_key_vendor", "")

        binding.ivBack.setOnClickListener {
            finish()
        }

        // The keyboard is hidden before validating, so it closes whether or not a request is sent.
        binding.btnConfirm.setOnClickListener {
            hideSoftKeyboard()

            // Only emptiness is checked, so whitespace-only text passes. This screen never
            // compares the new and confirm passwords; both are sent as typed.
            if (binding.etCurrentPass.text.toString().length != 0 &&
                binding.etPassword.text.toString().length != 0 &&
                binding.etConfirmPassword.text.toString().length != 0
            ) {

                changePassword(
                    token,
                    binding.etCurrentPass.text.toString(),
                    binding.etPassword.text.toString(),
                    binding.etConfirmPassword.text.toString()
                )
            } else {

                // For example, leaving only the confirm field blank lands here, and no request is
                // made.
                val snackbar = Snackbar.make(binding.root, "Fields cannot be Empty!", Snackbar.LENGTH_LONG)
                val sbView = snackbar.view
                // snackbar_text is the Material library's id for the message view. The null check
                // skips the styling if that view is not found.
                val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                if (sbTextView != null) {
                    // textAlignment exists from API 17, which the check above 16 ensures; gravity
                    // below centres the text on any version.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    sbTextView.gravity = Gravity.CENTER
                }
                snackbar.show()
            }
        }

        // Each eye button toggles only its own field; the three toggles share no state.
        binding.btnEyeCurrentPassword.setOnClickListener {
            ShowHideCurrentPassword()
        }

        binding.btnEyeNewPassword.setOnClickListener {
            ShowHideNewPassword()
        }

        binding.btnEyeConfirmPassword.setOnClickListener {
            ShowHideConfirmPassword()
        }
    }

    /**
     * Toggles by comparing the field's current transformation with the shared
     * PasswordTransformationMethod instance. If the field is masked, it is unmasked and shows the
     * open-eye icon. Anything else, including a field with no transformation at all, counts as
     * visible and gets masked.
     */
    fun ShowHideNewPassword() {
        if (binding.etPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.btnEyeNewPassword.setImageResource(R.drawable.ic_baseline_visibility_24)

            //Show Password
            binding.etPassword.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEyeNewPassword.setImageResource(R.drawable.ic_baseline_visibility_off_24)

            //Hide Password
            binding.etPassword.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * Same toggle as ShowHideNewPassword, applied to the current-password field and its button.
     */
    fun ShowHideCurrentPassword() {
        if (binding.etCurrentPass.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.btnEyeCurrentPassword.setImageResource(R.drawable.ic_baseline_visibility_24)

            //Show Password
            binding.etCurrentPass.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEyeCurrentPassword.setImageResource(R.drawable.ic_baseline_visibility_off_24)

            //Hide Password
            binding.etCurrentPass.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * Same toggle as ShowHideNewPassword, applied to the confirm field and its button.
     */
    fun ShowHideConfirmPassword() {
        if (binding.etConfirmPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.btnEyeConfirmPassword.setImageResource(R.drawable.ic_baseline_visibility_24)

            //Show Password
            binding.etConfirmPassword.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEyeConfirmPassword.setImageResource(R.drawable.ic_baseline_visibility_off_24)

            //Hide Password
            binding.etConfirmPassword.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * The progress bar shown here is hidden again in the failure, 404, 200 and other-status
     * branches.
     */
    fun changePassword(token: String?,current_password: String?,password: String?,confirm_password: String?) {

        binding.progressBar.visibility = View.VISIBLE

        // A new client and service are built on every call, and getClient is passed this activity.
        val retrofitClient = RetrofitClient()
        val retrofit: Retrofit? = retrofitClient.getClient(
            this
        )

        // Because of the !!, a null client throws here, before any request is queued.
        val apiService = retrofit!!.create<ApiService>(ApiService::class.java)
        // The arguments go in this order: token, the fixed string "application/json", then the
        // current, new and confirm passwords as typed.
        val call = apiService.changepassword(token,"application/json",current_password,password,confirm_password)

        // enqueue is asynchronous. This method returns at once, and the outcome arrives in exactly
        // one of the two callbacks below.
        call!!.enqueue(object : Callback<ChangePasswordModel> {

            // Called when no HTTP response was obtained, for example with no network, or when the
            // request or response could not be processed. The Throwable is not shown; the user
            // sees only a generic message.
            override fun onFailure(call: Call<ChangePasswordModel>, t: Throwable) {
                runOnUiThread({

                    Log.e("TGFDFDFFDF","555")
                    binding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar.make(binding.root, "Response Failed", Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    if (sbTextView != null) {
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                        sbTextView.gravity = Gravity.CENTER
                    }
                    snackbar.show()

                })
            }

            override fun onResponse(call: Call<ChangePasswordModel>, response: Response<ChangePasswordModel>) {

                Log.e("TGED", "CODE IS==> " + response.code())
                // 200 and 404 are told apart, and any other status is shown as it is; a 200 can
                // still carry success false in its body.
                if (response.code() == 200) {
                    // body() can be null even for a 200, and that case falls to the else branch
                    // below.
                    val model: ChangePasswordModel? = response.body()

                    if (model != null) {
                        runOnUiThread({
                            // A null success counts the same as false; only success closes the
                            // screen, a refusal shows the server's message.
                            if (model.success == true) {
                                Log.e("TGFDFDFFDF","111")
                                binding.progressBar.visibility = View.GONE
                                val snackbar =
                                    Snackbar.make(binding.root, model.message ?: "Success", Snackbar.LENGTH_LONG)
                                val sbView = snackbar.view
                                val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                                if (sbTextView != null) {
                                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                    }
                                    sbTextView.gravity = Gravity.CENTER
                                }
                                // The screen closes once the message has been shown.
                                snackbar.addCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                        // onDismissed fires on timeout, on swipe and on every
                                        // other dismissal, so finish runs whichever way the
                                        // snackbar goes away.
                                        finish()
                                    }
                                })
                                snackbar.show()

                            } else {
                                Log.e("TGFDFDFFDF","222")
                                binding.progressBar.visibility = View.GONE
                                // Concatenating with "" means a missing message is shown as the
                                // text "null". The fields keep their contents for another attempt.
                                Toast.makeText(
                                    this@ChangePasswordActivity,
                                    "" + model.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                    } else {
                        // For a 200 with no body, the user sees this error and the screen stays
                        // open.
                        Log.e("TGFDFDFFDF","333")
                        binding.progressBar.visibility = View.GONE
                        val snackbar = Snackbar.make(
                            binding.root,
                            "Error: Response body is null",
                            Snackbar.LENGTH_LONG
                        )
                        val sbView = snackbar.view
                        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        if (sbTextView != null) {
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            sbTextView.gravity = Gravity.CENTER
                        }
                        snackbar.show()
                    }
                } else if(response.code() == 404){

                    // A 404 is shown as a wrong current password. The message is fixed, and the
                    // server's error body is only logged.
                    runOnUiThread({
                        Log.e("TGFDFDFFDF","444")

                        binding.progressBar.visibility = View.GONE
                        val snackbar = Snackbar.make(binding.root, "Current password not match.", Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        if (sbTextView != null) {
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            sbTextView.gravity = Gravity.CENTER
                        }
                        snackbar.show()

                        // string() reads and closes the body, so the error body can be consumed
                        // only once.
                        val errorBody: ResponseBody? = response.errorBody()

                        Log.e("TGED", errorBody!!.string())

                    })
                } else {
                    // Any other status is shown with its code; a 500, for example, appears as
                    // "Error: 500". Neither the body nor the error body is read.
                    runOnUiThread({
                        binding.progressBar.visibility = View.GONE
                        val snackbar = Snackbar.make(binding.root, "Error: " + response.code(), Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        if (sbTextView != null) {
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            sbTextView.gravity = Gravity.CENTER
                        }
                        snackbar.show()
                    })
                }
            }
        })
    }

    /**
     * Returns true only when some view had focus and the hide request was issued. It returns false
     * when nothing has focus or an exception was caught. The confirm listener ignores the result.
     */
    fun hideSoftKeyboard(): Boolean {
        var result = false
        try {
            if (this@ChangePasswordActivity.getCurrentFocus() != null) {
                // The flag 0 passes no extra hide options, and the window token comes from the
                // view that currently has focus.
                inputMethodManager.hideSoftInputFromWindow(
                    this@ChangePasswordActivity.getCurrentFocus()!!.windowToken,
                    0
                )
                result =true
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return result
    }
}
