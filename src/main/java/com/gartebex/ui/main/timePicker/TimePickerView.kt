/*
 * Commands default to run-once by annotation. Only setupPickers is marked keep-latest, so a
 * recreated view gets its pickers back.
 */
package com.gartebex.ui.main.timePicker

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import org.joda.time.LocalDateTime

@StateStrategyType(OneExecutionStateStrategy::class)
interface TimePickerView : MvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setupPickers(orderTime: LocalDateTime)

    fun showIncorrectOrderDelay()

    fun hideKeyboard()
}
