package com.gartebex.ui.navigation

import androidx.fragment.app.FragmentActivity
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.androidx.AppNavigator

object CiceroneNavigator {

    /** Shows the router's screens as fragments in the activity's container. */
    fun create(activity: FragmentActivity, containerId: Int): Navigator = AppNavigator(activity, containerId)
}
