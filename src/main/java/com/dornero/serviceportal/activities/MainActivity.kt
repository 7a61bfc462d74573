/*
 * Hosts the app's four top-level screens in the R.id.container view and switches between them from
 * the bottom navigation bar. A selected menu id is mapped to a BottomNavigationPosition.
 * switchFragment then reuses the fragment stored under that position's tag, or creates one. It
 * detaches whatever is in the container and either reattaches or replaces, so earlier tabs stay
 * registered with the fragment manager. At creation the activity also requests the Firebase Cloud
 * Messaging registration token and logs it.
 */
package com.dornero.serviceportal.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.dornero.serviceportal.R
import com.dornero.serviceportal.databinding.ActivityMainBinding
import com.dornero.serviceportal.fragments.HomeFragment
import com.dornero.serviceportal.fragments.NotificationFragment
import com.dornero.serviceportal.fragments.SettingsFragment
import com.dornero.serviceportal.fragments.TaskFragment

class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener{
    private lateinit var binding: ActivityMainBinding
    private val KEY_POSITION = "keyPosition"
    /**
     * Current tab, starting at HOME; initBottomNavigation checks the menu item at its position, so
     * the value must be set before that call.
     */
    private var navPosition: BottomNavigationPosition =
        BottomNavigationPosition.HOME
    val token: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initBottomNavigation()
        initFragment(savedInstanceState)
        this.getFirebaseToken()
    }

    /**
     * Unknown ids fall back to HOME. The Boolean from switchFragment tells the bar whether to show
     * the item as selected, so reselecting the visible tab returns false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        navPosition = findNavigationPositionById(item.itemId)
        return switchFragment(navPosition)
    }

    private fun initBottomNavigation() {
        binding.bottomNavigation.active(navPosition.position)
        binding.bottomNavigation.setOnNavigationItemSelectedListener(this)
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        // Runs only on a fresh start; after recreation the fragment manager restores the
        // container's fragment itself.
        if (savedInstanceState == null) {
            switchFragment(BottomNavigationPosition.HOME)
        }
    }

    private fun switchFragment(navPosition: BottomNavigationPosition): Boolean {
        val fragmentManager = supportFragmentManager
        val fragment = findFragment(fragmentManager, navPosition)
        // An added fragment is already in the container, so no transaction is made.
        if (fragment.isAdded) {
            return false
        }
        // Detaching first keeps the old instance registered under its tag, so a later findFragment
        // returns it and attach reattaches it instead of creating a new one.
        fragmentManager.detach()
        fragmentManager.attach(fragment, navPosition.getTag())
        // The detach and attach commits are asynchronous; this runs them now and returns whether
        // any pending transaction was executed.
        return supportFragmentManager.executePendingTransactions()
    }

    fun getFirebaseToken(): String {
        // The request completes later; the fetched value is only logged inside the listener, and
        // the property token is returned right away.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("TGED", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result
            Log.e("TGED", "FB TOKEN=> $token")
        }
        return token
    }


    private fun findFragment(
        fragmentManager: FragmentManager,
        position: BottomNavigationPosition
    )
            : Fragment {
        val fragment = fragmentManager.findFragmentByTag(position.getTag())
        // For example, TASKS looks up "Tasks" and builds a new TaskFragment only when no fragment
        // has that tag yet.
        return fragment ?: position.createFragment()
    }

    fun findNavigationPositionById(id: Int): BottomNavigationPosition {
        return when (id) {
            BottomNavigationPosition.HOME.id -> BottomNavigationPosition.HOME
            BottomNavigationPosition.TASKS.id -> BottomNavigationPosition.TASKS
            BottomNavigationPosition.NOTIFICATIONS.id -> BottomNavigationPosition.NOTIFICATIONS
            BottomNavigationPosition.SETTINGS.id -> BottomNavigationPosition.SETTINGS
            else -> BottomNavigationPosition.HOME
        }
    }

    /**
     * The when has no else branch, so it must list every BottomNavigationPosition value.
     */
    fun BottomNavigationPosition.createFragment(): Fragment {
        return when (this) {
            BottomNavigationPosition.HOME -> HomeFragment()
            BottomNavigationPosition.TASKS -> TaskFragment()
            BottomNavigationPosition.NOTIFICATIONS -> NotificationFragment()
            BottomNavigationPosition.SETTINGS -> SettingsFragment()
        }
    }

    /**
     * These strings are the keys findFragment searches by, so each position needs a distinct tag.
     */
    fun BottomNavigationPosition.getTag(): String {
        return when (this) {
            BottomNavigationPosition.HOME -> "Home"
            BottomNavigationPosition.TASKS -> "Tasks"
            BottomNavigationPosition.NOTIFICATIONS -> "Notifications"
            BottomNavigationPosition.SETTINGS -> "Settings"
        }
    }


}

fun FragmentManager.detach() {
    // Does nothing when the container is empty, as on the first switch to HOME.
    val fragment = findFragmentById(R.id.container)
    if (fragment != null) {
        beginTransaction().detach(fragment).commit()
    }
}

fun FragmentManager.attach(fragment: Fragment, tag: String) {
    // A detached fragment gets its view back with its instance kept; any other fragment replaces
    // the container's contents and is registered under the tag.
    if (fragment.isDetached) {
        beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).attach(fragment).commit()
    } else {
        beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, fragment, tag).commit()
    }
}

fun BottomNavigationView.disableShiftMode() {
    // Uses reflection to turn off shifting on the menu view and on each item. A missing field or a
    // failed cast is caught and logged rather than thrown.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        val shiftMode = menuView.javaClass.getDeclaredField("mShiftingMode")
        shiftMode.isAccessible = true
        shiftMode.setBoolean(menuView, false)
        shiftMode.isAccessible = false
        var i = 0
        val size = menuView.childCount
        while (i < size) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            // set item as selected to persist highlight
            item.setChecked(item.itemData!!.isChecked)
            i++
        }
    } catch (e: Throwable) {
        Log.e("BottomNavigationHelper", "Unable to get shift mode field", e)
    }

}

fun BottomNavigationView.active(position: Int) {
    // position is a menu index, so HOME's position must match its item's place in the menu.
    menu.getItem(position).isChecked = true
}
