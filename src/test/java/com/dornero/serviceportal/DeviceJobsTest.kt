/*
 * Drives the app's screens under Robolectric against the vendor server that HostTest provides,
 * checking what each device-side action starts, shows or sends. The tests use the Host helpers to
 * start activities, click views, type text, switch tabs, read the intent an activity launched and
 * wait for background replies. Screens that need a session get one from logIn(), which returns the
 * intent that opens MainActivity. Assertions on the server side read the vendor records the server
 * kept, after a wait for the request to land.
 */
package com.dornero.serviceportal

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornero.serviceportal.Host.click
import com.dornero.serviceportal.Host.homeList
import com.dornero.serviceportal.Host.logIn
import com.dornero.serviceportal.Host.shows
import com.dornero.serviceportal.Host.start
import com.dornero.serviceportal.Host.tab
import com.dornero.serviceportal.Host.started
import com.dornero.serviceportal.Host.type
import com.dornero.serviceportal.Host.waitUntil
import com.dornero.serviceportal.activities.ChangePasswordActivity
import com.dornero.serviceportal.activities.CmsActivity
import com.dornero.serviceportal.activities.ContactActivity
import com.dornero.serviceportal.activities.LocationActivity
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.MainActivity
import com.dornero.serviceportal.activities.OtpVerificationActivity
import com.dornero.serviceportal.activities.ProfileActivity
import com.dornero.serviceportal.activities.ResetPasswordActivity
import com.dornero.serviceportal.activities.ServiceDetailActivity
import com.dornero.serviceportal.firebase.MyFirebaseMessagingService
import com.dornero.serviceportal.fragments.NotificationFragment
import com.dornero.serviceportal.fragments.SettingsFragment
import com.dornero.serviceportal.fragments.TaskFragment
import com.dornero.serviceportal.server.VendorServer
import com.google.firebase.messaging.RemoteMessage
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The jobs on the device side, from their start in the host. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest : HostTest() {

    /**
     * Icons are compared by the resource id the drawable was inflated from, read through its
     * shadow, not by pixels.
     */
    private fun shownIcon(activity: Activity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun eyeButtonsShowAndHideEachPassword() {
        // Each screen is started once and paired with its password fields and their eye buttons;
        // the checks below walk every pair in turn.
        val screens = listOf(
            start(LoginActivity::class.java) to listOf(R.id.etPassword to R.id.btnEye),
            start(ChangePasswordActivity::class.java) to listOf(R.id.etCurrentPass to R.id.btnEyeCurrentPassword,
                R.id.etPassword to R.id.btnEyeNewPassword, R.id.etConfirmPassword to R.id.btnEyeConfirmPassword),
            start(ResetPasswordActivity::class.java) to listOf(R.id.etPassword to R.id.btnEyePassword,
                R.id.etConfirmPassword to R.id.btnEyeConfirmPassword)
        )
        for ((screen, pairs) in screens) for ((field, eye) in pairs) {
            // The login screen uses the design library's visibility icons; the other two screens
            // use the app's baseline ones.
            val shown = if (screen is LoginActivity) R.drawable.design_ic_visibility else R.drawable.ic_baseline_visibility_24
            val hidden = if (screen is LoginActivity) R.drawable.design_ic_visibility_off else R.drawable.ic_baseline_visibility_off_24
            val edit = screen.findViewById<EditText>(field)
            // Every field starts masked with the shared PasswordTransformationMethod instance. One
            // click swaps that instance out and shows the "visible" icon. A second click restores
            // the same instance and the "off" icon.
            assertSame(PasswordTransformationMethod.getInstance(), edit.transformationMethod)
            click(screen, eye)
            assertNotSame(PasswordTransformationMethod.getInstance(), edit.transformationMethod)
            assertEquals(shown, shownIcon(screen, eye))
            click(screen, eye)
            assertSame(PasswordTransformationMethod.getInstance(), edit.transformationMethod)
            assertEquals(hidden, shownIcon(screen, eye))
        }
    }

    @Test
    fun bottomTabsShowTheirFragmentsAndReuseThem() {
        // logIn() returns the intent that MainActivity is started with.
        val main = start(MainActivity::class.java, logIn())
        val fragments = main.supportFragmentManager
        tab(main, R.id.tasks)
        val tasks = fragments.findFragmentById(R.id.container)
        assertTrue(tasks is TaskFragment)
        tab(main, R.id.notifications)
        assertTrue(fragments.findFragmentById(R.id.container) is NotificationFragment)
        tab(main, R.id.settings)
        assertTrue(fragments.findFragmentById(R.id.container) is SettingsFragment)
        tab(main, R.id.tasks)
        // The same instance is expected back: returning to a tab reuses its fragment rather than
        // creating a new one.
        assertSame(tasks, fragments.findFragmentById(R.id.container))
        assertEquals("Tasks", tasks!!.tag)
    }

    @Test
    fun bookingRowsDialAndOpenTheLocationOrSayWhatIsMissing() {
        val main = start(MainActivity::class.java, logIn())
        // Scrolls first and then waits for the holder to be laid out. Callers fetch the row afresh
        // for each use because a holder can be recycled to another position.
        fun row(list: RecyclerView, position: Int): View {
            list.scrollToPosition(position)
            waitUntil { list.findViewHolderForAdapterPosition(position) != null }
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Bookings 102 and 106 have no phone and no address.
        fun check(list: RecyclerView, full: Int, missing: Int) {
            // Tapping a full row's call icon launches ACTION_DIAL with "tel:" plus the number
            // shown in that row.
            row(list, full).findViewById<View>(R.id.ivCall).performClick()
            val dial = started(main)
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:" + row(list, full).findViewById<TextView>(R.id.tvMobile).text, dial.data.toString())
            row(list, full).findViewById<View>(R.id.ivLocation).performClick()
            val place = started(main)
            assertEquals(LocationActivity::class.java.name, place.component!!.className)
            val address = row(list, full).findViewById<TextView>(R.id.tvAddress).text.toString()
            // The location intent carries the row's address, which LocationActivity puts into its
            // editable field.
            assertEquals(address, start(LocationActivity::class.java, place).findViewById<EditText>(R.id.etAddress).text.toString())

            // A row with no phone shows "N/A", and its two icons only raise toasts instead of
            // starting anything.
            assertEquals("N/A", row(list, missing).findViewById<TextView>(R.id.tvMobile).text.toString())
            row(list, missing).findViewById<View>(R.id.ivCall).performClick()
            assertEquals("Number not provided", ShadowToast.getTextOfLatestToast())
            row(list, missing).findViewById<View>(R.id.ivLocation).performClick()
            assertEquals("Address not provided", ShadowToast.getTextOfLatestToast())
        }
        // The counts the server's data gives: 2 rows in list 0 and 5 in list 1.
        waitUntil { homeList(main, 0)?.adapter?.itemCount == 2 && homeList(main, 1)?.adapter?.itemCount == 5 }
        // Positions differ per list because each list holds the bookings that lack a phone and
        // address at its own position.
        check(homeList(main, 0)!!, 0, 1)
        check(homeList(main, 1)!!, 0, 3)
        tab(main, R.id.tasks)
        val tasks = main.findViewById<RecyclerView>(R.id.loadMoreRecyclerView)
        // The first tasks page is full, so it holds exactly PAGE_SIZE rows.
        waitUntil { tasks.adapter?.itemCount == VendorServer.PAGE_SIZE }
        check(tasks, 0, 1)
    }

    @Test
    fun notificationsTabListsFivePlaceholderRowsOnEveryVisit() {
        val main = start(MainActivity::class.java, logIn())
        tab(main, R.id.notifications)
        // Five rows on the first visit, and again after leaving the tab and coming back, so the
        // list is not appended to.
        assertEquals(5, main.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        assertTrue(shows(main, "Notification"))
        tab(main, R.id.settings)
        tab(main, R.id.notifications)
        assertEquals(5, main.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }

    @Test
    fun settingsMenuOpensEachScreen() {
        val main = start(MainActivity::class.java, logIn())
        tab(main, R.id.settings)
        click(main, R.id.rvProfile)
        assertEquals(ProfileActivity::class.java.name, started(main).component!!.className)
        click(main, R.id.rvContact)
        assertEquals(ContactActivity::class.java.name, started(main).component!!.className)
        // All three information rows start CmsActivity, and they differ only by the key_string
        // extra naming the page.
        for ((row, key) in listOf(R.id.rvTerms to "Terms of Services", R.id.rvPrivacy to "Privacy Policy", R.id.rvAbout to "About Us")) {
            click(main, row)
            val cms = started(main)
            assertEquals(CmsActivity::class.java.name, cms.component!!.className)
            assertEquals(key, cms.getStringExtra("key_string"))
        }
    }

    @Test
    fun cmsShowsTheTitleAndItsText() {
        val texts = mapOf("Terms of Services" to "By using our services", "Privacy Policy" to "This Privacy Policy",
            "About Us" to "Service Provider established in 2019")
        for ((key, start) in texts) {
            val cms = start(CmsActivity::class.java, Intent().putExtra("key_string", key))
            assertEquals(key, cms.findViewById<TextView>(R.id.tvText).text.toString())
            // The title is the key itself; the body is checked only by its opening words.
            assertTrue(cms.findViewById<TextView>(R.id.fullScreenText).text.startsWith(start))
        }
    }

    @Test
    fun pickedLocationIsShownAndSentOnUpdate() {
        logIn()
        val app = RuntimeEnvironment.getApplication()
        // Grants the permission and gives GPS a last fix at 31.52, 74.35. LocationActivity picks
        // the newest fix, so these coordinates become its lat and lng.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.52
            longitude = 74.35
            time = 1
        })

        // Kept as a controller so that pause, receiveResult and resume can replay the return from
        // LocationActivity.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        type(profile.get(), R.id.etName to "Ali R.")
        click(profile.get(), R.id.ivLocation)
        val request = started(profile.get())
        val location = start(LocationActivity::class.java, request)
        type(location, R.id.etAddress to "3 Fane Road, Lahore")
        click(location, R.id.btnSave)
        assertTrue(location.isFinishing)
        val result = shadowOf(location).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(location).resultCode)

        // Delivers the saved result with the profile paused, as on a device. The address comes
        // back filled, and the name typed earlier survives.
        profile.pause()
        shadowOf(profile.get()).receiveResult(request, Activity.RESULT_OK, result)
        profile.resume()
        assertEquals("3 Fane Road, Lahore", profile.get().findViewById<EditText>(R.id.etAddress).text.toString())
        assertEquals("Ali R.", profile.get().findViewById<EditText>(R.id.etName).text.toString())
        click(profile.get(), R.id.btnUpdate)
        val vendor = server.vendors.first()
        // Waits until the server has stored the update. The coordinates arrive as the Double text
        // "31.52" and "74.35".
        waitUntil { vendor.address == "3 Fane Road, Lahore" }
        assertEquals("31.52", vendor.lat)
        assertEquals("74.35", vendor.long)
        assertEquals("Ali R.", vendor.name)
    }

    @Test
    fun pushMessageShowsANotification() {
        // Keys in the form of a push notification message: gcm.n.e set to "1" marks it as a
        // notification, and title and body sit under gcm.n. keys. type_id travels as data.
        val payload = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New booking")
            putString("gcm.n.body", "Plumbing at Gulberg")
            putString("type_id", "3")
        }
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(payload))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() asserts that exactly one notification is posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("New booking", shadowOf(shown).contentTitle)
        assertEquals("Plumbing at Gulberg", shadowOf(shown).contentText)

        // A message with a body and no title is shown too.
        payload.remove("gcm.n.title")
        payload.putString("gcm.n.body", "Cleaning tomorrow")
        service.onMessageReceived(RemoteMessage(payload))
        // Still a single notification after the second message, so it replaced the first under the
        // same notification id.
        assertEquals("Cleaning tomorrow", shadowOf(shadowOf(manager).allNotifications.single()).contentText)
    }

    @Test
    fun offlineTokenFailureIsLoggedAndLoginSendsTheField() {
        val login = start(LoginActivity::class.java)
        // Offline, the token fetch fails and logs under "TGED". The test waits for that log before
        // setting device_token by hand, so the finished fetch cannot touch the field afterwards.
        waitUntil { ShadowLog.getLogsForTag("TGED").any { it.msg == "Fetching FCM registration token failed" } }
        login.device_token = "device-1"
        type(login, R.id.etEmail to "vendor@example.com", R.id.etPassword to "secret12")
        click(login, R.id.btnLogin)
        waitUntil { login.isFinishing }
        // The server recorded the device token that the login form sent.
        assertEquals("device-1", server.vendors.first().deviceToken)
    }

    @Test
    fun otpBoxesMoveTheFocusAndSubmitJoinsTheDigits() {
        val otp = start(OtpVerificationActivity::class.java)
        val boxes = listOf(R.id.etFirstNumber, R.id.etSecondNumber, R.id.etThirdNumber,
            R.id.etFourthNumber, R.id.etFifthNumber, R.id.etSixthNumber).map { otp.findViewById<EditText>(it) }
        // Typing a digit moves the focus to the next box. The sixth box keeps the focus, hence
        // minOf(i + 1, 5).
        boxes[0].requestFocus()
        boxes.forEachIndexed { i, box ->
            box.setText((i + 1).toString())
            assertTrue(boxes[minOf(i + 1, 5)].isFocused)
        }
        // Clearing a box moves the focus back to the box before it.
        boxes[2].setText("")
        assertTrue(boxes[1].isFocused)
        boxes[2].setText("3")
        click(otp, R.id.btnSubmit)
        // Submit copies each box into its own st_ field, and joined in order they give "123456".
        // The screen stays open.
        assertEquals("123456", otp.st_first + otp.st_second + otp.st_third + otp.st_fourth + otp.st_fifth + otp.st_sixth)
        assertFalse(otp.isFinishing)
    }

    @Test
    fun serviceDetailAddressOpensTheLocation() {
        val detail = start(ServiceDetailActivity::class.java, Intent().putExtra("book_id", "101"))
        click(detail, R.id.tvAddress)
        assertEquals(LocationActivity::class.java.name, started(detail).component!!.className)
    }

    @Test
    fun permissionRequestsLeaveLoginWorkingGrantedOrNot() {
        val app = RuntimeEnvironment.getApplication()
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for (granted in listOf(true, false)) {
            // Dexter keeps one request at a time in a static; earlier screens of this run left theirs open.
            Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            // One run with all four permissions granted and one with all four denied.
            if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
            val login = start(LoginActivity::class.java)
            if (!granted) {
                // Dexter asks through its own activity; the vendor refuses.
                val dexter = start(DexterActivity::class.java, shadowOf(login).nextStartedActivity)
                val request = shadowOf(dexter).lastRequestedPermission
                dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
                assertTrue(dexter.isFinishing)
            } else {
                // Granted: Dexter has nothing to ask, so no activity is launched.
                assertNull(shadowOf(login).nextStartedActivity)
            }
            // In both cases the login form still validates, and empty fields produce its error
            // message.
            click(login, R.id.btnLogin)
            waitUntil { shows(login, "Email/Password cannot be Empty") }
        }
    }
}
