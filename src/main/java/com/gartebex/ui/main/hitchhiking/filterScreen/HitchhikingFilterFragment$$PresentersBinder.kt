/*
 * Gives the hitchhiking filter fragment its presenter, made by
 * App.component.hitchhikingFilterPresenter() and stored in the fragment's presenter field.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `HitchhikingFilterFragment$$PresentersBinder` : SinglePresenterBinder<HitchhikingFilterFragment, HitchhikingFilterPresenter>(
    HitchhikingFilterPresenter::class.java, { target, presenter -> target.presenter = presenter },
    { App.component.hitchhikingFilterPresenter() }
)
