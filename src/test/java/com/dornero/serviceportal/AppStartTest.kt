package com.dornero.serviceportal

import android.content.Context
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun firebase() {
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.dornero.serviceportal.firebaseinitprovider")
    }

    @Test
    fun loginShowsItsForm() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("Login", activity.findViewById<Button>(R.id.btnLogin).text.toString())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun storedSessionOpensHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
            .edit().putString("skip_login", "skip").putString("api_key_vendor", "Bearer x").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(login.isFinishing)
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home", (main as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)!!.tag)
    }
}
