package com.gartebex.ui.common.base

import android.os.Bundle
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.NavigatorHolder
import dagger.android.AndroidInjection
import moxy.MvpAppCompatActivity
import javax.inject.Inject

/**
 * Injects the activity, shows its layout and lets its navigator carry out the router's commands
 * while it is resumed.
 */
abstract class BaseActivity : MvpAppCompatActivity() {

    @Inject
    lateinit var holder: NavigatorHolder

    abstract fun getLayoutResId(): Int

    abstract fun getNavigatorHolder(): Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        holder.setNavigator(getNavigatorHolder())
    }

    override fun onPause() {
        holder.removeNavigator()
        super.onPause()
    }
}
