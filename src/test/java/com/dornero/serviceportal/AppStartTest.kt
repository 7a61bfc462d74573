/*
 * Checks what the app opens on first start. With empty preferences, LoginActivity stays open and
 * shows its form. With a stored session, LoginActivity finishes at once, and the intent it
 * launched brings up MainActivity with the Home fragment in its container.
 */
package com.dornero.serviceportal

import android.widget.Button
import com.dornero.serviceportal.Host.prefs
import com.dornero.serviceportal.Host.start
import com.dornero.serviceportal.Host.started
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : HostTest() {
    @Test
    fun loginShowsItsForm() {
        val login = start(LoginActivity::class.java)
        assertEquals("Login", login.findViewById<Button>(R.id.btnLogin).text.toString())
        assertFalse(login.isFinishing)
    }

    @Test
    fun storedSessionOpensHome() {
        // Both keys are written, and commit writes synchronously, so LoginActivity can read them
        // as soon as it is created.
        prefs().edit().putString("skip_login", "skip").putString("api_key_vendor", "Bearer x").commit()
        val login = start(LoginActivity::class.java)
        // On a stored session LoginActivity finishes itself in its start-up, before any user
        // input.
        assertTrue(login.isFinishing)
        val next = started(login)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = start(MainActivity::class.java, next)
        // The fragment in the container carries the tag it was added under, so the tag shows which
        // tab opened first.
        assertEquals("Home", main.supportFragmentManager.findFragmentById(R.id.container)!!.tag)
    }
}
