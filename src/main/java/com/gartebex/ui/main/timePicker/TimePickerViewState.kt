/*
 * Queues the time picker commands. The picker setup is kept under its tag and replayed to a later
 * view. The error message and keyboard hiding reach only the view attached now.
 */
package com.gartebex.ui.main.timePicker

import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import org.joda.time.LocalDateTime

class TimePickerViewState : BaseViewState<TimePickerView>(), TimePickerView {
    override fun setupPickers(orderTime: LocalDateTime) =
        command("setupPickers", AddToEndSingleTagStrategy::class.java) { it.setupPickers(orderTime) }
    override fun showIncorrectOrderDelay() =
        command("showIncorrectOrderDelay", OneExecutionStateStrategy::class.java) { it.showIncorrectOrderDelay() }
    /**
     * A recreated view does not hide the keyboard again.
     */
    override fun hideKeyboard() = command("hideKeyboard", OneExecutionStateStrategy::class.java) { it.hideKeyboard() }
}
