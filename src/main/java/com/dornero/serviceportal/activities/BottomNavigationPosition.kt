/*
 * Pairs each bottom navigation tab with a position index and the resource id of its menu item.
 */
package com.dornero.serviceportal.activities

import com.dornero.serviceportal.R

enum class BottomNavigationPosition(val position: Int, val id: Int) {
    HOME(0,R.id.home),
    TASKS(1,R.id.tasks),
    NOTIFICATIONS(2,R.id.notifications),
    SETTINGS(2,R.id.settings);
}
