/*
 * Binds TimePickerFragment's presenter field to a TimePickerPresenter made by the app's component.
 */
package com.gartebex.ui.main.timePicker

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `TimePickerFragment$$PresentersBinder` : SinglePresenterBinder<TimePickerFragment, TimePickerPresenter>(
    TimePickerPresenter::class.java, { target, presenter -> target.presenter = presenter }, { App.component.timePickerPresenter() }
)
