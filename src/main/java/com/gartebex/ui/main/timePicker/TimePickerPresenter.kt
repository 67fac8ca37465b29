/*
 * Lets the user pick an order time no earlier than now plus AppConfig.ORDER_DELAY. On the first
 * attach, the pickers start at the saved order time, or at that earliest time when none is saved.
 * A valid choice is saved through AppSettingsUseCase and the screen closes through the router.
 */
package com.gartebex.ui.main.timePicker

import com.gartebex.AppConfig
import com.gartebex.domain.usecases.AppSettingsUseCase
import com.gartebex.ui.common.base.BasePresenter
import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

@InjectViewState
class TimePickerPresenter(
    private val router: Router,
    private val appSettingsUseCase: AppSettingsUseCase
) : BasePresenter<TimePickerView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupPickers(appSettingsUseCase.getOrderTime() ?: earliestOrderTime())
    }

    /** minutes: the chosen time, counted from today's midnight. */
    fun onTimeSelected(minutes: Long) {
        // The count starts at today's midnight, so minutes 1500 gives tomorrow at 01:00.
        val orderTime = LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT).plusMinutes(minutes.toInt())
        if (orderTime.isBefore(earliestOrderTime())) {
            viewState.showIncorrectOrderDelay()
            return
        }
        // A refused time is never saved, and the screen stays open.
        appSettingsUseCase.saveOrderTime(orderTime)
        onBackClicked()
    }

    fun onBackClicked() {
        viewState.hideKeyboard()
        router.exit()
    }

    /**
     * Recomputed on each call, so the bound moves forward with the clock.
     */
    private fun earliestOrderTime() = LocalDateTime.now().plusMinutes(AppConfig.ORDER_DELAY)
}
