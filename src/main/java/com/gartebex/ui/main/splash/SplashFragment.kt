/*
 * Hosts the splash screen for a Moxy presenter and carries out what the presenter asks.
 * showLoading resets the sliding menu and its drawer listener. openMainScreen checks location
 * permissions, asks for them if needed, and then hands control back to presenter.loadScreens.
 * hideLoading and unlockDrawer act on the hosting activity's views. While the fragment is started,
 * the window shows the launch-screen drawable; onStop and onDetach put back a plain colour.
 * Arguments read in onCreate become the presenter's navigation target.
 */
package com.gartebex.ui.main.splash

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.gartebex.client.veterok.R
import com.gartebex.utils.HiveUtils
import com.gartebex.ui.common.base.BaseFragment
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import moxy.presenter.InjectPresenter

class SplashFragment : BaseFragment(), SplashView {

    @InjectPresenter
    lateinit var presenter: SplashPresenter

    override val layoutId: Int
        get() = R.layout.fragment_splash

    /**
     * Replaces the launch-screen drawable that onStart puts on the window. It runs from onStop and
     * onDetach, so the splash image does not remain behind later screens.
     */
    private fun setDefaultBackground() {
        activity?.run {
            val drawable = ColorDrawable(ContextCompat.getColor(this, R.color.colorDefaultBackground))
            window?.setBackgroundDrawable(drawable)
        }
    }

    /**
     * One instance lasts for the fragment's lifetime. Its only effect is hiding the soft keyboard
     * while the drawer slides.
     */
    private val drawerStateListener = DrawerStateListener()

    /**
     * Runs on the main thread at the start of every load, retries and reloads included. Each call
     * replaces the sliding menu fragment; the drawer keeps this fragment's one listener.
     */
    override fun showLoading() {
        activity?.run {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activityMainSlidingMenuContainer,
                            SlidingMenuFragment()
                    ).commit()
            findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)?.run {
                removeDrawerListener(drawerStateListener)
                addDrawerListener(drawerStateListener)
            }
        }
    }


    override fun onDetach() {
        super.onDetach()
        setDefaultBackground()
    }

    /**
     * Acts only while the fragment is attached. A null activity makes this a no-op.
     */
    override fun hideLoading() {
        (activity as MainActivity?)?.hideSplash()
    }

    /**
     * Both location permissions are checked and requested together.
     */
    private val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * If any permission is denied, screens load without location. If all are granted,
     * openMainScreen runs again: it rechecks the permissions and then calls loadScreens.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        when {
            result.containsValue(false) -> presenter.loadScreens()
            else -> openMainScreen()
        }
    }


    override fun showMessage(@StringRes messageRes: Int) {
        HiveUtils.showMessage(this, messageRes)
    }

    override fun openMainScreen() {
        // Granted means a context exists and either the device runs below Android M or no
        // permission is denied. For example, fine granted and coarse denied launches the request.
        val permissionsGranted =
                context != null &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.none { context!!.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED })
        if (permissionsGranted) {
            presenter.loadScreens()
        } else {
            permissionLauncher.launch(permissions)
        }
    }

    override fun unlockDrawer() {
        activity?.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the presenter keeps its null defaults. A missing orderId arrives as 0
        // and a missing chatLocation arrives as "".
        arguments?.run {
            val orderId = getLong("orderId", 0L)
            val chatLocation = getString("chatLocation") ?: ""
            val navigationType = getString("navigationType")
            presenter.setNavigationArgs(orderId, chatLocation, navigationType)
        }
    }

    private class DrawerStateListener : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {}
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            HiveUtils.hideKeyboard(drawerView)
        }

        override fun onDrawerClosed(drawerView: View) {}
        override fun onDrawerOpened(drawerView: View) {}
    }

    /**
     * The launch-screen drawable is the window background only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        activity?.run {
            window?.setBackgroundDrawableResource(R.drawable.launch_screen)
        }
    }

    override fun onStop() {
        super.onStop()
        setDefaultBackground()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
