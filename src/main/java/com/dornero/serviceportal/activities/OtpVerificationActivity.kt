/*
 * Collects a six-digit one-time code through six one-character input fields and builds it into a
 * single string when the submit button is pressed. onCreate inflates the view binding, opens the
 * private "preference" store, and then wires the text watchers in init and the button in
 * clickListener. Each watcher copies its field's character into the matching st_ string and moves
 * focus to the next field. From the second field on, a field that no longer holds exactly one
 * character sends focus back to the previous one. The submit handler reads only those six strings,
 * never the fields themselves.
 */
package com.dornero.serviceportal.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import com.dornero.serviceportal.databinding.ActivityOtpVerificationBinding

class OtpVerificationActivity : AppCompatActivity() {
    /**
     * Set in onCreate before init and clickListener use it; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ActivityOtpVerificationBinding
    /**
     * Null until onCreate opens the store; the submit handler dereferences it with !!, so it
     * relies on onCreate having run first.
     */
    var mSharedPreferences: SharedPreferences? = null
    /**
     * Required length of each field: every watcher compares the field's text length with it, so
     * with 1 a field counts as complete after one character.
     */
    var size = 1
    /**
     * One string per field, in field order; the watchers only assign these when a field's length
     * equals size and never reset them to empty.
     */
    var st_first = ""
    var st_second = ""
    var st_third = ""
    var st_fourth = ""
    var st_fifth = ""
    var st_sixth = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflation and setContentView must come before init and clickListener, because both reach
        // views through mBinding.
        mBinding = ActivityOtpVerificationBinding.inflate(layoutInflater)
        val view = mBinding.root
        setContentView(view)
        mSharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE)
        init()
        clickListener()
    }

    /**
     * Overrides without calling super, so a back press is consumed and this screen stays open.
     */
    override fun onBackPressed() {}

    private fun clickListener() {
        mBinding.btnSubmit.setOnClickListener {
            // Joins the six stored characters in field order, e.g. "4","0","9","1","7","2" gives
            // "409172"; a field that never reached full length adds an empty string, so the result
            // can be shorter than six characters.
            val st_otp = "" + st_first + st_second + st_third + st_fourth + st_fifth + st_sixth
            "" + mSharedPreferences!!.getString("api_key_vendor", "")
        }
    }

    // Each field holds one digit; a full field moves focus on, an emptied one moves it back.
    fun init() {
        mBinding.etFirstNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // onTextChanged and afterTextChanged both run on every edit and repeat the same
            // forward check, so one keystroke assigns st_first and moves focus twice with the same
            // outcome.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mBinding.etFirstNumber.text.length == size) {
                    mBinding.etFirstNumber.clearFocus()
                    mBinding.etSecondNumber.requestFocus()
                    mBinding.etSecondNumber.isCursorVisible = true
                    st_first = mBinding.etFirstNumber.text.toString()
                }
            }

            // The first field has no backward branch because no field comes before it.
            override fun afterTextChanged(s: Editable) {
                if (mBinding.etFirstNumber.text.length == size) {
                    mBinding.etFirstNumber.clearFocus()
                    mBinding.etSecondNumber.requestFocus()
                    mBinding.etSecondNumber.isCursorVisible = true
                    st_first = mBinding.etFirstNumber.text.toString()
                }
            }
        })
        mBinding.etSecondNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mBinding.etSecondNumber.text.length == size) {
                    mBinding.etSecondNumber.clearFocus()
                    mBinding.etThirdNumber.requestFocus()
                    mBinding.etThirdNumber.isCursorVisible = true
                    st_second = mBinding.etSecondNumber.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Any length other than size, such as 0 after deleting the digit, sends focus back
                // to the first field. afterTextChanged runs after onTextChanged, so its choice
                // decides where focus ends up.
                if (mBinding.etSecondNumber.text.length != size) {
                    mBinding.etSecondNumber.clearFocus()
                    mBinding.etFirstNumber.requestFocus()
                } else if (mBinding.etSecondNumber.text.length == size) {
                    mBinding.etSecondNumber.clearFocus()
                    mBinding.etThirdNumber.requestFocus()
                    mBinding.etThirdNumber.isCursorVisible = true
                    st_second = mBinding.etSecondNumber.text.toString()
                }
            }
        })
        mBinding.etThirdNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mBinding.etThirdNumber.text.length == size) {
                    mBinding.etThirdNumber.clearFocus()
                    mBinding.etFourthNumber.requestFocus()
                    mBinding.etFourthNumber.isCursorVisible = true
                    st_third = mBinding.etThirdNumber.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Same rule one step further: emptying the third field returns focus to the second
                // field, and a full one moves focus to the fourth.
                if (mBinding.etThirdNumber.text.length != size) {
                    mBinding.etThirdNumber.clearFocus()
                    mBinding.etSecondNumber.requestFocus()
                } else if (mBinding.etThirdNumber.text.length == size) {
                    mBinding.etThirdNumber.clearFocus()
                    mBinding.etFourthNumber.requestFocus()
                    mBinding.etFourthNumber.isCursorVisible = true
                    st_third = mBinding.etThirdNumber.text.toString()
                }
            }
        })
        mBinding.etFourthNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mBinding.etFourthNumber.text.length == size) {
                    mBinding.etFourthNumber.clearFocus()
                    mBinding.etFifthNumber.requestFocus()
                    mBinding.etFifthNumber.isCursorVisible = true
                    st_fourth = mBinding.etFourthNumber.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Emptying the fourth field returns focus to the third, and a full one moves focus
                // to the fifth.
                if (mBinding.etFourthNumber.text.length != size) {
                    mBinding.etFourthNumber.clearFocus()
                    mBinding.etThirdNumber.requestFocus()
                } else if (mBinding.etFourthNumber.text.length == size) {
                    mBinding.etFourthNumber.clearFocus()
                    mBinding.etFifthNumber.requestFocus()
                    mBinding.etFifthNumber.isCursorVisible = true
                    st_fourth = mBinding.etFourthNumber.text.toString()
                }
            }
        })
        mBinding.etFifthNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mBinding.etFifthNumber.text.length == size) {
                    mBinding.etFifthNumber.clearFocus()
                    mBinding.etSixthNumber.requestFocus()
                    mBinding.etSixthNumber.isCursorVisible = true
                    st_fifth = mBinding.etFifthNumber.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Emptying the fifth field returns focus to the fourth, and a full one moves focus
                // to the sixth.
                if (mBinding.etFifthNumber.text.length != size) {
                    mBinding.etFifthNumber.clearFocus()
                    mBinding.etFourthNumber.requestFocus()
                } else if (mBinding.etFifthNumber.text.length == size) {
                    mBinding.etFifthNumber.clearFocus()
                    mBinding.etSixthNumber.requestFocus()
                    mBinding.etSixthNumber.isCursorVisible = true
                    st_fifth = mBinding.etFifthNumber.text.toString()
                }
            }
        })
        mBinding.etSixthNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The last field only records its character and moves focus nowhere, since there
                // is no seventh field.
                if (mBinding.etSixthNumber.text.length == size) {
                    st_sixth = mBinding.etSixthNumber.text.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Emptying the sixth field moves focus back to the fifth, giving the same backward
                // step as the other fields.
                if (mBinding.etSixthNumber.text.length != size) {
                    mBinding.etSixthNumber.clearFocus()
                    mBinding.etFifthNumber.requestFocus()
                }
            }
        })
    }
}
