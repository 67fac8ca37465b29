package com.gartebex

import android.os.Looper
import com.gartebex.client.veterok.R
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import com.gartebex.ui.main.splash.SplashFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun mainActivityStartsWithSplashAndMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUseCase.locationPermissions)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.findViewById(R.id.activityMainDrawerLayout))
        assertNotNull(activity.presenter)
        assertNotNull(activity.locationUseCase)
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.main_container) is SplashFragment)
        assertTrue(fragments.findFragmentById(R.id.activityMainSlidingMenuContainer) is SlidingMenuFragment)
    }
}
