/*
 * Gives the sliding menu fragment its presenter, made by App.component.slidingMenuPresenter() and
 * stored in the fragment's presenter field.
 */
package com.gartebex.ui.main.slidingMenu

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `SlidingMenuFragment$$PresentersBinder` : SinglePresenterBinder<SlidingMenuFragment, SlidingMenuPresenter>(
    SlidingMenuPresenter::class.java, { target, presenter -> target.presenter = presenter }, { App.component.slidingMenuPresenter() }
)
