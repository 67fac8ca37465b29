/*
 * Checks that MainActivity still starts when the session request fails. The drawer, presenter,
 * injected fields, splash screen and sliding menu fragment must all be in place.
 */
package com.gartebex

import com.gartebex.client.veterok.R
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import com.gartebex.ui.main.splash.SplashFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun mainActivityStartsWithSplashAndMenu() {
        // The test server answers this path with status 500.
        refused += "service/session"
        val activity = launch().get()

        assertNotNull(activity.findViewById(R.id.activityMainDrawerLayout))
        assertNotNull(activity.presenter)
        assertNotNull(activity.locationUseCase)
        assertNotNull(activity.holder)
        assertTrue(activity.screen() is SplashFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activityMainSlidingMenuContainer) is SlidingMenuFragment)
    }
}
