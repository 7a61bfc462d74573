/*
 * Drives each screen that calls the vendor server through Robolectric, against the VendorServer
 * that HostTest starts fresh before every test, and checks both what the screen shows and the
 * server's in-memory state afterwards. A test opens an activity with Host.start, fills fields with
 * type and presses buttons with click. It then polls with waitUntil, because replies come back on
 * another thread and only reach the screen when the main looper runs. Tests that need a session go
 * through logIn first, which leaves the token and profile in the shared preferences that later
 * screens read.
 */
package com.dornero.serviceportal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dornero.serviceportal.Host.click
import com.dornero.serviceportal.Host.homeList
import com.dornero.serviceportal.Host.logIn
import com.dornero.serviceportal.Host.prefs
import com.dornero.serviceportal.Host.settle
import com.dornero.serviceportal.Host.shows
import com.dornero.serviceportal.Host.start
import com.dornero.serviceportal.Host.tab
import com.dornero.serviceportal.Host.started
import com.dornero.serviceportal.Host.type
import com.dornero.serviceportal.Host.waitUntil
import com.dornero.serviceportal.activities.ChangePasswordActivity
import com.dornero.serviceportal.activities.ContactActivity
import com.dornero.serviceportal.activities.ForgotPasswordActivity
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.MainActivity
import com.dornero.serviceportal.activities.ProfileActivity
import com.dornero.serviceportal.activities.ResetPasswordActivity
import com.dornero.serviceportal.model.HitBookingAgain
import com.dornero.serviceportal.server.VendorServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The jobs that talk to the vendor server, run from their screens against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest : HostTest() {
    private val vendor get() = server.vendors.first { it.email == "vendor@example.com" }

    @Test
    fun loginChecksFieldsAndCredentialsThenStoresTheSession() {
        val login = start(LoginActivity::class.java)
        // Pressed with both fields empty, so the screen refuses before any request is sent.
        click(login, R.id.btnLogin)
        waitUntil { shows(login, "Email/Password cannot be Empty") }

        // No seeded vendor has this password, so login replies 200 with success false; the screen
        // shows that message and stays open.
        type(login, R.id.etEmail to "vendor@example.com", R.id.etPassword to "wrong")
        click(login, R.id.btnLogin)
        waitUntil { shows(login, "Invalid email or password") }
        assertFalse(login.isFinishing)

        val next = logIn()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val token = prefs().getString("api_key_vendor", "")!!
        // Vendor is a plain class, so this compares by reference: the stored token must map to the
        // very vendor object that was seeded. removePrefix works whether or not the stored value
        // carries "Bearer ".
        assertEquals(vendor, server.sessions[token.removePrefix("Bearer ")])
        assertEquals("skip", prefs().getString("skip_login", null))
        assertEquals("Ali Raza", prefs().getString("firstname", null))
        assertEquals("03001234567", prefs().getString("mobilenumber", null))
        // Coordinates are stored as the strings the login reply sent in address_lat and
        // address_long.
        assertEquals("31.5546", prefs().getString("latitude", null))
        assertEquals("74.3572", prefs().getString("longitude", null))
    }

    @Test
    fun unreachableServerSaysResponseFailed() {
        // With the server stopped, HostTest's @After stop is a no-op, since stop clears the field
        // on the first call.
        server.stop()
        val login = start(LoginActivity::class.java)
        type(login, R.id.etEmail to "vendor@example.com", R.id.etPassword to "secret12")
        click(login, R.id.btnLogin)
        waitUntil { shows(login, "Response Failed") }
        // The progress bar must be hidden again after the failure, not left spinning.
        assertEquals(View.GONE, login.findViewById<View>(R.id.progressBar).visibility)
        assertFalse(login.isFinishing)
    }

    @Test
    fun forgotPasswordSendsACodeAndOpensReset() {
        val forgot = start(ForgotPasswordActivity::class.java)
        click(forgot, R.id.btnSend)
        waitUntil { shows(forgot, "Email cannot be Empty!") }

        // A phone number in the email field still finds the vendor, because forgot-password
        // matches the value against both email and phone.
        type(forgot, R.id.etMobileNumber to "03001234567")
        click(forgot, R.id.btnSend)
        waitUntil { forgot.isFinishing }
        assertEquals(ResetPasswordActivity::class.java.name, started(forgot).component!!.className)
        // single() also asserts that exactly one code was issued.
        assertEquals(vendor, server.codes.values.single())
    }

    @Test
    fun resetPasswordNeedsAnIssuedCode() {
        val forgot = start(ForgotPasswordActivity::class.java)
        type(forgot, R.id.etMobileNumber to "vendor@example.com")
        click(forgot, R.id.btnSend)
        waitUntil { forgot.isFinishing }
        // Codes are random six-digit values (100000 to 999999), so the test reads the issued one
        // back from the server.
        val code = server.codes.keys.single()

        val reset = start(ResetPasswordActivity::class.java)
        // "1" is never an issued code, since every code has six digits.
        type(reset, R.id.etOTP to "1", R.id.etPassword to "fresh123", R.id.etConfirmPassword to "fresh123")
        click(reset, R.id.btnConfirm)
        waitUntil { shows(reset, "The code is not valid") }
        assertFalse(reset.isFinishing)

        // Only the OTP is retyped; the password fields keep "fresh123".
        type(reset, R.id.etOTP to code)
        click(reset, R.id.btnConfirm)
        waitUntil { reset.isFinishing }
        assertEquals("fresh123", vendor.password)
        // The server removes a code once it is used, so it works only once.
        assertTrue(server.codes.isEmpty())
    }

    @Test
    fun homeListsTodaysAndUpcomingBookings() {
        val main = start(MainActivity::class.java, logIn())
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Both pages are null until the pager has created their views, hence the safe calls. The
        // counts come from the seeded bookings, split by day: day 0 goes to today, later days go
        // to upcoming.
        waitUntil { homeList(main, 0)?.adapter?.itemCount == 2 && homeList(main, 1)?.adapter?.itemCount == 5 }
        assertEquals(listOf("Today Tasks", "Upcoming Tasks"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        assertTrue(shows(main, "Booking No. 101"))
        assertTrue(shows(main, "Plumbing"))

        // A refresh request reloads both lists with the stored token.
        val shown = pager.adapter
        EventBus.getDefault().postSticky(HitBookingAgain())
        // !== waits for a new adapter instance, which shows the pager was rebuilt rather than its
        // lists updated in place.
        waitUntil { pager.adapter !== shown && homeList(main, 1)?.adapter?.itemCount == 5 }
    }

    @Test
    fun homeReplyAfterLeavingTheAppIsDropped() {
        val home = Robolectric.buildActivity(MainActivity::class.java, logIn()).setup()
        EventBus.getDefault().postSticky(HitBookingAgain())
        home.pause().stop().destroy()
        // There is no assertion: the test passes if the reply that lands after destroy throws
        // nothing.
        settle()
    }

    @Test
    fun tasksAppendTheNextPageAtTheBottom() {
        // The controller is kept so the test can drive the activity's lifecycle below.
        val tasks = Robolectric.buildActivity(MainActivity::class.java, logIn()).setup()
        val main = tasks.get()
        tab(main, R.id.tasks)
        val list = main.findViewById<RecyclerView>(R.id.loadMoreRecyclerView)
        // The first page holds PAGE_SIZE (5) rows. The app asks for page 0 first, which the server
        // serves as page 1.
        waitUntil { list.adapter!!.itemCount == VendorServer.PAGE_SIZE }

        // Back from another screen, with the same list, then several scroll stops at the bottom
        // before the next page arrives: it is asked for once.
        tasks.pause().stop().restart().start().resume()
        // Jumps straight to the bottom of the list.
        list.scrollBy(0, 10_000)
        // Each smooth scroll followed by stopScroll ends one scroll at the bottom, so there are
        // three stops in all.
        repeat(3) {
            list.smoothScrollBy(0, 1)
            list.stopScroll()
        }
        waitUntil { list.adapter!!.itemCount >= 7 }
        settle()
        // The 7 bookings (2 today plus 5 upcoming) make pages of 5 and 2. A repeated request for
        // page 2 would append its two rows again and give 9, so settle first gives any such
        // request time to land.
        assertEquals(7, list.adapter!!.itemCount)
    }

    @Test
    fun profileUpdateSendsStoredCoordinatesAndStoresTheReply() {
        logIn()
        val profile = start(ProfileActivity::class.java)
        type(profile, R.id.etName to "Ali R.", R.id.etAddress to "7 Temple Road, Lahore")
        click(profile, R.id.btnUpdate)
        // The wait is on the preferences, because the app stores the reply's fields only after the
        // server has answered.
        waitUntil { prefs().getString("firstname", "") == "Ali R." }
        assertEquals("7 Temple Road, Lahore", vendor.address)
        // Still the latitude stored at login; an empty or different address_lat would have
        // replaced it.
        assertEquals("31.5546", vendor.lat)
        assertEquals("7 Temple Road, Lahore", prefs().getString("address", null))
    }

    @Test
    fun changePasswordReportsEachRefusal() {
        logIn()
        val change = start(ChangePasswordActivity::class.java)
        click(change, R.id.btnConfirm)
        waitUntil { shows(change, "Fields cannot be Empty!") }

        type(change, R.id.etCurrentPass to "nope", R.id.etPassword to "next1234", R.id.etConfirmPassword to "next1234")
        click(change, R.id.btnConfirm)
        // A wrong current password gets a 404 with this message.
        waitUntil { shows(change, "Current password not match.") }

        // A differing confirmation: the server refuses, the screen stays open with its message.
        type(change, R.id.etCurrentPass to "secret12", R.id.etConfirmPassword to "other123")
        click(change, R.id.btnConfirm)
        // The mismatch reply is a 200 with success false plus an errors object, and its message
        // appears as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The new password and its confirmation do not match", ShadowToast.getTextOfLatestToast())
        assertFalse(change.isFinishing)
        assertEquals("secret12", vendor.password)

        // Only the confirmation is retyped; the other fields keep their earlier texts.
        type(change, R.id.etConfirmPassword to "next1234")
        click(change, R.id.btnConfirm)
        waitUntil { change.isFinishing }
        assertEquals("next1234", vendor.password)

        // A session the server no longer knows: the screen says so and stops waiting.
        server.sessions.clear()
        // A new screen, because the first one finished after its success.
        val again = start(ChangePasswordActivity::class.java)
        type(again, R.id.etCurrentPass to "next1234", R.id.etPassword to "last1234", R.id.etConfirmPassword to "last1234")
        click(again, R.id.btnConfirm)
        // The token is no longer in sessions, so the server answers 401 before looking at the
        // form.
        waitUntil { shows(again, "Error: 401") }
        assertEquals(View.GONE, again.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun contactSendsTheMessage() {
        val contact = start(ContactActivity::class.java)
        click(contact, R.id.btnSend)
        waitUntil { shows(contact, "Above Fields cannot be empty!") }

        type(contact, R.id.etName to "Ali", R.id.etEmail to "vendor@example.com",
            R.id.etMobileNumber to "03001234567", R.id.etMessage to "Please call me")
        click(contact, R.id.btnSend)
        waitUntil { contact.isFinishing }
        // The message text shown is the server's reply message.
        assertEquals("Your message has been sent", ShadowToast.getTextOfLatestToast())
        // single() also asserts that exactly one message was received.
        assertEquals("Please call me", server.messages.single().message)
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        val main = start(MainActivity::class.java, logIn())
        tab(main, R.id.settings)
        click(main, R.id.rvLogout)
        waitUntil { main.isFinishing }
        // Logout clears every stored preference, not just the token.
        assertTrue(prefs().all.isEmpty())
        assertTrue(server.sessions.isEmpty())
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)

        // Back before the reply: the app has closed and the reply is dropped.
        val again = Robolectric.buildActivity(MainActivity::class.java, logIn()).setup()
        tab(again.get(), R.id.settings)
        click(again.get(), R.id.rvLogout)
        again.pause().stop().destroy()
        // As above, the test passes if the reply that arrives after destroy throws nothing.
        settle()
    }
}
