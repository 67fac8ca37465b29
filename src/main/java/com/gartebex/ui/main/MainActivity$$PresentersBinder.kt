/*
 * Gives MainActivity's presenter field a MainPresenter taken from App.component, using
 * SinglePresenterBinder.
 */
package com.gartebex.ui.main

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `MainActivity$$PresentersBinder` : SinglePresenterBinder<MainActivity, MainPresenter>(
    MainPresenter::class.java, { target, presenter -> target.presenter = presenter }, { App.component.mainPresenter() }
)
