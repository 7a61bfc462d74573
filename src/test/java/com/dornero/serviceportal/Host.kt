package com.dornero.serviceportal

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dornero.serviceportal.activities.LoginActivity
import com.dornero.serviceportal.activities.MainActivity
import com.dornero.serviceportal.server.VendorServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.karumi.dexter.DexterActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The tests' host: what a device does around the app, and waiting for the server's replies. */
object Host {

    fun startFirebase() {
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.dornero.serviceportal.firebaseinitprovider")
    }

    fun prefs(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0)

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper until the condition holds, as replies land on it. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** Gives replies still on their way time to land, then runs them on the main looper. */
    fun settle() {
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun shows(activity: Activity, text: String): Boolean = text in texts(activity.window.decorView)

    fun type(activity: Activity, vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) activity.findViewById<TextView>(id).text = text
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tab(main: MainActivity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The list on page 0 (today) or 1 (upcoming) of Home, once that page has its view. */
    fun homeList(main: MainActivity, page: Int): RecyclerView? =
        (main.findViewById<ViewPager>(R.id.viewPager).adapter as? FragmentStatePagerAdapter)
            ?.getItem(page)?.view?.findViewById(R.id.recyclerView)

    /** The next activity the app started, past Dexter's permission screen. */
    fun started(activity: Activity): Intent = generateSequence { shadowOf(activity).nextStartedActivity }
        .first { it.component?.className != DexterActivity::class.java.name }

    /** Logs in through the login screen; returns the intent it opens MainActivity with. */
    fun logIn(email: String = "vendor@example.com", password: String = "secret12"): Intent {
        val login = start(LoginActivity::class.java)
        type(login, R.id.etEmail to email, R.id.etPassword to password)
        click(login, R.id.btnLogin)
        waitUntil { login.isFinishing }
        return started(login)
    }
}

/** Each test gets a fresh stand-in server, and Firebase started as a device would. */
abstract class HostTest {
    lateinit var server: VendorServer

    @Before
    fun startHost() {
        server = VendorServer().start()
        Host.startFirebase()
    }

    @After
    fun stopHost() {
        server.stop()
        EventBus.getDefault().removeAllStickyEvents()
    }
}
