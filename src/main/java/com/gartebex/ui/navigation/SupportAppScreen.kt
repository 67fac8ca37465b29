package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.FragmentScreen

/** A screen shown by a fragment; each screen builds its fragment in getFragment(). */
abstract class SupportAppScreen : FragmentScreen {

    abstract fun getFragment(): Fragment

    override fun createFragment(factory: FragmentFactory) = getFragment()
}
