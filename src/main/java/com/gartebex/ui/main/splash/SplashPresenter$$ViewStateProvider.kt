/*
 * Returns a new SplashViewState on each call, for Moxy to pair with SplashPresenter.
 */
package com.gartebex.ui.main.splash

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SplashPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SplashViewState()
}
