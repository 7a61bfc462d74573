/*
 * Builds the settings screen, where each row opens another screen and the last one logs out. Three
 * rows open the same content screen and use a "key_string" extra to tell it which page to show.
 * The stored vendor key is read once in onCreateView, so logout can only work after that has run.
 * logout blocks touches and shows a progress bar while the request runs. When the reply comes back
 * it restores touch, then either clears the stored preferences and opens the login screen, or
 * stays here and shows a centred snackbar.
 */
package com.dornero.serviceportal.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.dornero.dhagenie.helper.RetrofitClient
import com.dornero.serviceportal.R
import com.dornero.serviceportal.activities.CmsActivity
import com.dornero.serviceportal.activities.ContactActivity
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.ProfileActivity
import com.dornero.serviceportal.databinding.FragmentSettingsBinding
import com.dornero.serviceportal.helper.ApiService
import com.dornero.serviceportal.model.GeneralModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsFragment : Fragment() {

    private lateinit var mBinding : FragmentSettingsBinding
    /**
     * This is assigned in onCreateView, and the later uses rely on that with !!.
     */
    var mSharedPreferences: SharedPreferences? = null
    var token : String? = null

    @SuppressLint("CommitPrefEdits", "SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mBinding = FragmentSettingsBinding.inflate(inflater,container,false)

        mSharedPreferences = requireActivity().getSharedPreferences("preference", Context.MODE_PRIVATE)
        // Unlike the notification tab, no "Bearer " prefix is added here; the raw key, or "" when
        // none is stored, goes straight to the logout call.
        token = mSharedPreferences!!.getString("api_key_vendor", "")

        mBinding.rvProfile.setOnClickListener {
            val i = Intent(requireActivity(), ProfileActivity::class.java)
            startActivity(i)
        }

        mBinding.rvContact.setOnClickListener {
            val i = Intent(requireActivity(), ContactActivity::class.java)
            startActivity(i)
        }

        mBinding.rvTerms.setOnClickListener {
            val i = Intent(requireActivity(), CmsActivity::class.java)
            i.putExtra("key_string", "Terms of Services")
            startActivity(i)
        }

        mBinding.rvPrivacy.setOnClickListener {
            val i = Intent(requireActivity(), CmsActivity::class.java)
            i.putExtra("key_string", "Privacy Policy")
            startActivity(i)
        }

        mBinding.rvAbout.setOnClickListener {
            val i = Intent(requireActivity(), CmsActivity::class.java)
            i.putExtra("key_string", "About Us")
            startActivity(i)
        }

        mBinding.rvLogout.setOnClickListener {
            // token was set in onCreateView before this listener could run, so toString only turns
            // the nullable field into a String.
            logout(token.toString())
        }
        return mBinding.root
    }
    // API for logout
    fun logout(token: String) {
        // FLAG_NOT_TOUCHABLE on the whole window stops every tap until a reply path clears it
        // again; each path does so, but only while the fragment still has its activity.
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        mBinding.progressBar.setVisibility(View.VISIBLE)
        val retrofitClient = RetrofitClient()
        // A null client from getClient throws here with a NullPointerException, and nothing
        // catches it.
        val retrofit = retrofitClient.getClient(requireActivity())!!
        val apiService = retrofit.create(ApiService::class.java )
        // The request sends the stored key and the "application/json" media type string as its two
        // arguments.
        val call = apiService.logout(token, "application/json")
        // enqueue runs the request off the calling thread. activity is null once the fragment has
        // left its activity, as after Back before the reply arrives; the reply is dropped then.
        call.enqueue(object : Callback<GeneralModel?> {
            override fun onResponse(
                call: Call<GeneralModel?>,
                response: Response<GeneralModel?>
            ) {
                // In Retrofit, body() is null for a response that is not successful or has no
                // content, and that case goes to the quiet branch below.
                val keyModel = response.body()
                if (keyModel != null ) {
                    activity?.runOnUiThread {
                        requireActivity().window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        // There are three outcomes. A success flag of true shows the server
                        // message and logs out locally. A flag of false shows "Connection Error"
                        // and keeps the user here. A missing flag behaves like true.
                        if (keyModel.success != null) {
                            if (keyModel.success!!) {
                                mBinding.progressBar.visibility = View.GONE
                                // message is asserted non-null, so a successful reply without a
                                // message throws instead of logging out.
                                val snackbar = Snackbar.make(
                                    mBinding.root,
                                    keyModel.message!!,
                                    Snackbar.LENGTH_LONG
                                )
                                val sbView = snackbar.view
                                val sbTextView: TextView? = sbView.findViewById(R.id.snackbar_text)
                                if (sbTextView != null) {
                                    // JELLY_BEAN is API 16, so this check only lets API 17 and
                                    // later, where textAlignment exists, set it; gravity is set on
                                    // every version.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                        sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                    }
                                    sbTextView.gravity = Gravity.CENTER
                                }
                                snackbar.show()
                                // commit writes the change at once and removes every key in the
                                // "preference" file, api_key_vendor among them, so the login
                                // screen starts with no stored key.
                                mSharedPreferences!!.edit()
                                    .clear().commit()
                                val i = Intent(requireActivity(), LoginActivity::class.java)
                                startActivity(i)
                                // Finishing the hosting activity means Back from the login screen
                                // cannot return to this signed-in screen.
                                requireActivity().finish()
                            } else {
                                // The stored key is kept in this case, so the user can tap logout
                                // again.
                                mBinding.progressBar.visibility = View.GONE
                                val snackbar = Snackbar.make(
                                    mBinding.root,
                                    "Connection Error",
                                    Snackbar.LENGTH_LONG
                                )
                                val sbView = snackbar.view
                                val sbTextView: TextView? = sbView.findViewById(R.id.snackbar_text)
                                if (sbTextView != null) {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                        sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                    }
                                    sbTextView.gravity = Gravity.CENTER
                                }
                                snackbar.show()
                            }
                        } else {
                            // No success flag: still log the user out locally
                            mBinding.progressBar.visibility = View.GONE
                            val snackbar = Snackbar.make(
                                mBinding.root,
                                keyModel.message!!,
                                Snackbar.LENGTH_LONG
                            )
                            val sbView = snackbar.view
                            val sbTextView: TextView? = sbView.findViewById(R.id.snackbar_text)
                            if (sbTextView != null) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    sbTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                }
                                sbTextView.gravity = Gravity.CENTER
                            }
                            snackbar.show()
                            mSharedPreferences!!.edit()
                                .clear().commit()
                            val i = Intent(requireActivity(), LoginActivity::class.java)
                            startActivity(i)
                            requireActivity().finish()
                        }
                    }
                } else {
                    // An empty or unsuccessful response gets no message; the screen only becomes
                    // touchable again and the progress bar is hidden.
                    activity?.runOnUiThread {
                        requireActivity().window.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        mBinding.progressBar.setVisibility(View.GONE)
                    }
                }
            }

            // onFailure covers requests that never produced a response, such as network errors.
            // The user stays signed in and sees "Response Failed".
            override fun onFailure(call: Call<GeneralModel?>, t: Throwable) {
                activity?.runOnUiThread {
                    requireActivity().window.clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                    mBinding.progressBar.visibility = View.GONE
                    val snackbar = Snackbar.make(mBinding.root, "Response Failed", Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val sbTextView: TextView? = sbView.findViewById(R.id.snackbar_text)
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
