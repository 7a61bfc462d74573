/*
 * Runs the login screen: it inflates the view binding, opens the private "preference"
 * SharedPreferences file, starts an FCM token fetch and asks for location and storage permissions
 * through Dexter. If a saved session marker exists it goes straight to MainActivity; otherwise the
 * login button sends the typed email and password to loginCustomer. loginCustomer posts them with
 * device_token through Retrofit's ApiService and handles the reply asynchronously. A successful
 * body writes the session fields to preferences and replaces this screen with MainActivity, while
 * each other outcome hides the progress bar and shows a centred Snackbar.
 */
package com.dornero.serviceportal.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityLoginBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.LoginRegisterModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityLoginBinding
    /**
     * Set in onCreate and dereferenced with !! in hideSoftKeyboard(), whose try block catches the
     * exception if it is still null.
     */
    private var inputMethodManager: InputMethodManager? = null
    var mSharedPreferences: SharedPreferences? = null
    /**
     * Written by the FCM completion listener whenever the token arrives, and read when the login
     * button is tapped.
     */
    var device_token=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The same "preference" file holds the session values written after login.
        mSharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE)
        // getFirebaseToken() returns the field's value at call time, before its listener has run,
        // so the real token reaches device_token later through the listener's own assignment.
        device_token = getFirebaseToken()
        // Both listener callbacks are empty, so whatever the user answers in the permission dialog
        // does not change the flow of this screen.
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {

                }

            }).check()

        // Runs only when at least one of the two location permissions is already granted, and then
        // requests both location permissions again through Dexter.
        if(this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken?
                    ) {

                    }

                }).check()
        }

        // contains() tests only whether the key exists, so any stored value counts; the success
        // branch of loginCustomer writes this key. finish() removes the login screen so Back does
        // not return to it.
        if (mSharedPreferences!!.contains("skip_login")) {
            val i = Intent(this@LoginActivity, MainActivity::class.java)
            startActivity(i)
            finish()
        }
        else
        {
            // The click listener is attached only when no session key is stored; in the other
            // branch the activity is already finishing.
            binding.btnLogin.setOnClickListener{
                hideSoftKeyboard()
                val stEmail = binding.etEmail.text.toString()
                val stPassword = binding.etPassword.text.toString()
                // There is no trim, so a field holding only spaces counts as non-empty; for
                // example " " with "x" still reaches loginCustomer.
                if(stPassword.isNotEmpty() && stEmail.isNotEmpty())
                {
                    // Passes the current field value of device_token together with the fixed
                    // login_type "email" and user_type "vendor".
                    loginCustomer(stEmail,stPassword,device_token,"email","vendor")
                }
                else
                {
                    val snackbar = Snackbar
                        .make(binding.root, "Email/Password cannot be Empty", Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    if (sbTextView != null) {
                        // textAlignment only exists from API 17, the first level above JELLY_BEAN;
                        // gravity is set on every version, so the text is centred either way.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                        sbTextView.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }
            }
        }

        // Wired in both branches; this activity is not finished here, so Back from
        // ForgotPasswordActivity returns to the login form.
        binding.tvForgot.setOnClickListener {
            val i = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
            startActivity(i)
        }
    }

    /**
     * Registers a completion listener on the FCM token task and returns at once, so the value
     * returned is whatever device_token held before the task finished.
     */
    fun getFirebaseToken(): String {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e("TGED","Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                // Assigns the activity field, which is what a later login tap reads.
                device_token=token
                Log.e("TGED","FB TOKEN=> "+token)

            })

        return device_token
    }


    /**
     * The device_token parameter shadows the field, so the request carries the value captured when
     * the button was tapped. The progress bar stays visible until one of the callback branches
     * hides it.
     */
    fun loginCustomer(email: String, password: String,device_token: String,login_type: String,user_type: String){
        binding.progressBar.visibility = View.VISIBLE
        val retrofitClient = RetrofitClient()
        val client = retrofitClient.getClient(this);
        // The !! throws NullPointerException if getClient returns null, and the same applies to
        // the call on the next line.
        val apiService = client!!.create(ApiService::class.java)
        val call = apiService.userLogin("application/json",email,password,device_token,login_type,user_type)

        // enqueue runs the request off the calling thread; every branch wraps its UI work in
        // runOnUiThread so that views are touched on the main thread whichever thread delivers the
        // callback.
        call!!.enqueue(object : Callback<LoginRegisterModel> {
            @SuppressLint("ResourceType")
            override fun onResponse(call: Call<LoginRegisterModel>, response: Response<LoginRegisterModel>) {

                // Retrofit's body() is null for non-2xx responses or when no body was parsed, and
                // that case falls through to the "does not match" message.
                if (response?.body() != null) {
                    val keyModel = response.body()

                    runOnUiThread {

                        // The !! on success throws if the server omits that field; only an
                        // explicit true leads to the session-saving branch.
                        if(keyModel!!.success!!){

                            binding.progressBar.visibility = View.GONE

                            val snackbar = Snackbar
                                .make(binding.root, ""+keyModel!!.message, Snackbar.LENGTH_LONG)
                            val sbView = snackbar.view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            if (sbTextView != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()

                            // Each edit is committed synchronously, one after another. The stored
                            // token gets a "Bearer " prefix, so a token "abc" is saved as "Bearer
                            // abc".
                            mSharedPreferences!!.edit().putString("api_key_vendor", "Bearer " + keyModel.data!!.token)
                                .commit()
                            // Writing this key makes the next onCreate skip the form and open
                            // MainActivity directly.
                            mSharedPreferences!!.edit().putString("skip_login", "skip")
                                .commit()

                            // Concatenating with "" turns a null field into the text "null"; for
                            // example, a missing phone is stored as "null" under "mobilenumber".
                            mSharedPreferences!!.edit().putString("firstname", "" + keyModel.data!!.name)
                                .commit()
                            mSharedPreferences!!.edit().putString("email", "" + keyModel.data!!.email)
                                .commit()
                            mSharedPreferences!!.edit()
                                .putString("customer_id", "" + keyModel.data!!.userId)
                                .commit()
                            mSharedPreferences!!.edit()
                                .putString("mobilenumber", "" + keyModel.data!!.phone)
                                .commit()
                            mSharedPreferences!!.edit()
                                .putString("longitude", "" + keyModel.data!!.addressLong)
                                .commit()
                            mSharedPreferences!!.edit().putString("address", "" + keyModel.data!!.address)
                                .commit()
                            mSharedPreferences!!.edit().putString("latitude", "" + keyModel.data!!.addressLat)
                                .commit()

                            // Started only after all commits have returned, so MainActivity can
                            // read the session values at once.
                            val i = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(i)
                            finish()
                        }
                        else
                        {
                            // A body with success false shows the server's message and leaves the
                            // form on screen for another attempt.
                            binding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar
                                .make(binding.root, ""+keyModel.message, Snackbar.LENGTH_LONG)
                            val sbView = snackbar.view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            if (sbTextView != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }

                    }

                }
                else {
                    // Reached when body() is null, which includes any non-2xx status; the same
                    // fixed text is shown whatever the actual status was.
                    runOnUiThread {
                        binding.progressBar.visibility = View.GONE
                        val snackbar = Snackbar
                            .make(binding.root, "Email/Password does not match!", Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        if (sbTextView != null) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            sbTextView.gravity = Gravity.CENTER
                        }
                        snackbar.show()
                    }

                }
            }

            // Called for network errors or failures while converting the response; the Throwable
            // is not shown or logged, only a generic message.
            override fun onFailure(call: Call<LoginRegisterModel>, t: Throwable) {
                runOnUiThread {
                    binding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar
                        .make(binding.root, "Response Failed", Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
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

    /**
     * Returns true only when some view has focus and the hide call completes; with no focused
     * view, or if an exception is caught and printed, it returns false.
     */
    fun hideSoftKeyboard(): Boolean {
        try {
            // hide keypad
            if (this@LoginActivity.currentFocus != null) {
                inputMethodManager!!.hideSoftInputFromWindow(
                    this@LoginActivity.currentFocus!!.windowToken,
                    0
                )
                return true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Uses the given EditText's window token and looks up a fresh InputMethodManager instead of
     * the field, so it does not depend on onCreate having set it.
     */
    fun hideSoftKeyboard(editText: EditText) {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * The View parameter is not read. The comparison works because getInstance() returns a shared
     * singleton, so the password mode is detected by matching that instance. Each call flips
     * between masked and visible text and swaps the eye icon to match.
     */
    fun ShowHidePass(view: View) {
        if (binding.etPassword.transformationMethod.equals(PasswordTransformationMethod.getInstance())) {
            binding.btnEye.setImageResource(R.drawable.design_ic_visibility); //change icon
            //Show Password
            binding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            binding.btnEye.setImageResource(R.drawable.design_ic_visibility_off)//change icon
            //Hide Password
            binding.etPassword.transformationMethod =
                PasswordTransformationMethod.getInstance()

        }
    }
}
