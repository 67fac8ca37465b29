/*
 * Binds SplashFragment's presenter field to a SplashPresenter made by the app's component.
 */
package com.gartebex.ui.main.splash

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `SplashFragment$$PresentersBinder` : SinglePresenterBinder<SplashFragment, SplashPresenter>(
    SplashPresenter::class.java, { target, presenter -> target.presenter = presenter }, { App.component.splashPresenter() }
)
