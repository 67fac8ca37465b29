/*
 * Binds TestMapFragment's presenter field to a TestMapPresenter built directly, not through the
 * app's component.
 */
package com.gartebex.ui.main.testMap

import com.gartebex.ui.common.base.SinglePresenterBinder

class `TestMapFragment$$PresentersBinder` : SinglePresenterBinder<TestMapFragment, TestMapPresenter>(
    TestMapPresenter::class.java, { target, presenter -> target.presenter = presenter }, { TestMapPresenter() }
)
