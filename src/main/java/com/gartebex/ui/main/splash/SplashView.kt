/*
 * Screen commands for the splash view: loading indicator, main-screen navigation, drawer unlock
 * and messages.
 */
package com.gartebex.ui.main.splash

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface SplashView : MvpView {

    fun showLoading()

    fun hideLoading()

    fun openMainScreen()

    fun unlockDrawer()

    /**
     * Not stored in the view state, so a view that attaches later never receives it.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(@StringRes messageRes: Int)
}
