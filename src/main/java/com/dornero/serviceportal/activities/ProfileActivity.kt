/*
 * Shows and edits the signed-in user's profile: the fields are filled from the "preference" store
 * in onCreate and again on the first onResume. The location icon opens LocationActivity for a
 * result, and the update button sends the name, address and coordinates through
 * ApiService.updateProfile. The is_from_location flag, set in onActivityResult, decides whether
 * the address field and the coordinates sent come from the picked place or from the stored
 * "address", "latitude" and "longitude" keys. A successful reply writes the returned user data and
 * token back into the same store, so later reads see the updated values.
 */
package com.dornero.serviceportal.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityProfileBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.LoginRegisterModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ProfileActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any listener, onResume or network callback touches a view, all
     * of which depend on it.
     */
    private lateinit var binding : ActivityProfileBinding
    lateinit var mSharedPreferences : SharedPreferences
    /**
     * Read once in onCreate; the new token written by a successful update is not copied into this
     * field.
     */
    var token: String? = null

    var _address : String = ""
    var ADDRESS: String =""
    /**
     * Picked coordinates as text, for example 12.5 becomes "12.5"; they are sent only while
     * is_from_location is "1".
     */
    var LATITUDE: String =""
    var LONGITUDE: String = ""
    // "1" once an address was picked in LocationActivity, "0" otherwise
    var is_from_location:String = "0"

    private val REQUEST_CODE_LOCATION = 100

    // "1" once the fields were filled; a return from the location picker or another screen keeps
    // what the user typed, and a picked address is set in onActivityResult
    var is_filled: String = "0"

    override fun onResume() {
        super.onResume()
        // Only the first resume after creation refills the fields; every later resume returns here
        // and leaves the views untouched.
        if (is_filled == "1") return
        is_filled = "1"

        binding.etName.setText("" + mSharedPreferences.getString("firstname", ""))
        binding.etEmail.setText("" + mSharedPreferences.getString("email", ""))

        // updateProfile stores "" + value, so a null phone is saved as the text "null"; that text
        // is skipped rather than shown.
        if(mSharedPreferences.getString("mobilenumber", "") != null &&
            !mSharedPreferences.getString("mobilenumber", "")!!.equals("null")) {
            binding.etMobileNumber.setText("" + mSharedPreferences.getString("mobilenumber", ""))
        }

        // A picked place takes priority over the stored address; ADDRESS is only meaningful once
        // is_from_location is "1".
        if(is_from_location == "0"){
            if(mSharedPreferences.getString("address", "") != null &&
                !mSharedPreferences.getString("address", "")!!.equals("null")) {
                binding.etAddress.setText("" + mSharedPreferences.getString("address", ""))
            }
        }else{
            binding.etAddress.setText(ADDRESS)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker is ignored, so the flag, fields and stored coordinates stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE_LOCATION) {

                is_from_location = "1"

                val address: String? = data?.getStringExtra("address")
                // A missing extra yields 0.0, giving LATITUDE "0.0"; if data itself is null, the
                // ?. call gives null and toString stores the text "null".
                val lat: Double? = data?.getDoubleExtra("lat", 0.0)
                val lng: Double? = data?.getDoubleExtra("lng", 0.0)

                binding.etAddress.setText(address)
                ADDRESS = address.toString()
                LATITUDE = lat.toString()
                LONGITUDE = lng.toString()

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Must run before anything reads mSharedPreferences, including onResume, which the
        // lifecycle always calls after onCreate.
        mSharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE)
        token = mSharedPreferences.getString("api_key_vendor", "")

        // Same filling logic as onResume; both run once on a fresh start, with the same result.
        binding.etName.setText("" + mSharedPreferences.getString("firstname", ""))
        binding.etEmail.setText("" + mSharedPreferences.getString("email", ""))

        if(mSharedPreferences.getString("mobilenumber", "") != null &&
            !mSharedPreferences.getString("mobilenumber", "")!!.equals("null")) {
            binding.etMobileNumber.setText("" + mSharedPreferences.getString("mobilenumber", ""))
        }

        if(is_from_location == "0"){
            if(mSharedPreferences.getString("address", "") != null &&
                !mSharedPreferences.getString("address", "")!!.equals("null")) {
                binding.etAddress.setText("" + mSharedPreferences.getString("address", ""))
            }
        }else{
            binding.etAddress.setText(ADDRESS)
        }

        binding.ivLocation.setOnClickListener {

            val i = Intent(this, LocationActivity::class.java)
            // The picked address comes back through onActivityResult, matched by
            // REQUEST_CODE_LOCATION.
            startActivityForResult(i,REQUEST_CODE_LOCATION)

        }

        binding.llChangePassword.setOnClickListener {
            val i = Intent(this, ChangePasswordActivity::class.java)
            startActivity(i)
        }

        binding.ivBack.setOnClickListener {
            finish()
        }

        binding.btnUpdate.setOnClickListener {
            // Without a picked place, the coordinates come from the store even if the user edited
            // the address text by hand.
            if(is_from_location == "0"){
                updateProfile(
                    token!!,binding.etName.text.toString(), binding.etAddress.text.toString(),
                    mSharedPreferences.getString("latitude", "")!!, mSharedPreferences.getString("longitude", "")!!
                )
            }else{
                updateProfile(
                    token!!, binding.etName.text.toString(), binding.etAddress.text.toString(),
                    LATITUDE, LONGITUDE
                )
            }

        }
    }

    fun updateProfile( token: String, userName: String, userAddress: String, userLat: String, userLong: String) {

        // Shown until one of the three callback branches below hides it.
        binding.progressBar.visibility = View.VISIBLE

        val client: Retrofit = RetrofitClient().getClient(this)!!
        val apiService: ApiService = client.create(ApiService::class.java)
        // the stored token already carries the "Bearer " prefix
        val call: Call<LoginRegisterModel> = apiService.updateProfile(token,"application/json",
            userName, userAddress, userLat, userLong)

        // The request runs asynchronously; exactly one of onResponse or onFailure runs, and each
        // path hides the progress bar.
        call.enqueue(object : Callback<LoginRegisterModel?> {
            override fun onResponse(call: Call<LoginRegisterModel?>, response: Response<LoginRegisterModel?>) {
                val keyModel: LoginRegisterModel? = response.body()

                if (keyModel != null) {
                    // Keeps the view and Snackbar changes on the UI thread, whichever thread
                    // delivers the callback.
                    runOnUiThread {

                        // A true success flag shows the server's own message and then saves the
                        // returned profile.
                        if(keyModel.success!!){
                            binding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar.make(binding.root, keyModel.message!!, Snackbar.LENGTH_LONG)
                            val sbView = snackbar.view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            if (sbTextView != null) {
                                // textAlignment needs API 17, hence the check for anything above
                                // JELLY_BEAN (16); gravity is set on every version.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()

                            // Each key gets its own edit and synchronous commit; "" + value turns
                            // a null field into the text "null", which the fill code later skips
                            // for phone and address.
                            mSharedPreferences.edit().putString("api_key_vendor", "Bearer "+ keyModel.data!!.token).commit()
                            mSharedPreferences.edit().putString("skip_login", "skip").commit()
                            mSharedPreferences.edit().putString("firstname", "" + keyModel.data!!.name).commit()
                            mSharedPreferences.edit().putString("email", "" + keyModel.data!!.email).commit()
                            mSharedPreferences.edit().putString("addresslong", "" + keyModel.data!!.addressLong).commit()
                            mSharedPreferences.edit().putString("addresslat", "" + keyModel.data!!.addressLat).commit()
                            mSharedPreferences.edit().putString("adrs", "" + keyModel.data!!.address).commit()
                            mSharedPreferences.edit().putString("customer_id", "" + keyModel.data!!.userId).commit()
                            mSharedPreferences.edit().putString("mobilenumber", "" + keyModel.data!!.phone).commit()
                            // "longitude", "latitude" and "address" are the keys the fill code and
                            // the update button read back.
                            mSharedPreferences.edit().putString("longitude", "" + keyModel.data!!.addressLong).commit()
                            mSharedPreferences.edit().putString("address", "" + keyModel.data!!.address).commit()
                            mSharedPreferences.edit().putString("adrs", "" + keyModel.data!!.address).commit()
                            mSharedPreferences.edit().putString("latitude", "" + keyModel.data!!.addressLat).commit()

                        }else{
                            // A false success flag shows a fixed message and ignores the server's
                            // message text.
                            binding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar.make(binding.root, "Connection Error", Snackbar.LENGTH_LONG)
                            val sbView = snackbar.view
                            val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                            if (sbTextView != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                        }

                    }
                } else {
                    // Retrofit gives a null body for non-2xx responses; this branch only hides the
                    // progress bar and shows no message.
                    runOnUiThread {
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }

            // Runs when no usable response arrived, such as a network or conversion error.
            override fun onFailure(call: Call<LoginRegisterModel?>, t: Throwable) {
                runOnUiThread {
                    binding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar.make(binding.root, "Response Failed", Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val sbTextView = sbView.findViewById<TextView>(R.id.snackbar_text)
                    if (sbTextView != null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        sbTextView.gravity = Gravity.CENTER
                    }
                    snackbar.show()
                }

            }
        })

    }
}
