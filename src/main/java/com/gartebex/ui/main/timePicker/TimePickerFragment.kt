/*
 * Screen for choosing an order time with three number pickers: day offset from today, hour, and
 * minute in 10-minute steps. setupPickers fills the labels and starting values from a given order
 * time, then shows a window text of ten minutes either side. The ready button turns the picker
 * positions into a minute count for the presenter. Toolbar back clicks also go to the presenter.
 */
package com.gartebex.ui.main.timePicker

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.gartebex.AppConfig
import com.gartebex.client.veterok.R
import com.gartebex.ui.common.base.BaseFragment
import com.gartebex.utils.AppUtils
import moxy.presenter.InjectPresenter
import org.joda.time.Days
import org.joda.time.LocalDateTime
import java.util.Calendar

class TimePickerFragment : BaseFragment(), TimePickerView {

    @InjectPresenter
    lateinit var presenter: TimePickerPresenter

    override val layoutId = R.layout.fragment_time_picker

    override fun showIncorrectOrderDelay() = AppUtils.showToast(this, R.string.time_picker_incorrect_order_delay)

    override fun hideKeyboard() {
        view?.let { AppUtils.hideKeyboard(it) }
    }

    override fun setupPickers(orderTime: LocalDateTime) {
        // Index 0 is today, 1 tomorrow, up to 29 days ahead.
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).maxValue = 29
        val months = monthNames.map { getString(it) }
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).displayedValues =
            MutableList<String>(0) { "" }.apply {
                add(getString(R.string.time_picker_today))
                add(getString(R.string.time_picker_tomorrow))
                // Later days are shown as "<day of month>  <month name>"
                (2L..30L).forEach {
                    // Each label uses a fresh Calendar advanced by that many days, so month and
                    // year rollovers come out right.
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = System.currentTimeMillis()
                    calendar.add(Calendar.DAY_OF_MONTH, it.toInt())
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    val month = calendar.get(Calendar.MONTH)
                    // Calendar.MONTH is zero-based, matching the January-first order of
                    // monthNames.
                    add("$day  ${months[month]}")
                }
            }.toTypedArray()
        // Counts whole calendar days between today and the order date, e.g. an order tomorrow
        // gives 1 and selects the tomorrow label.
        val days = Days.daysBetween(LocalDateTime.now().toLocalDate(), orderTime.toLocalDate()).days
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).value = days

        val hours = 0L..23L step 1L
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).maxValue = 23
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).displayedValues = hours
            .map { it.toString() }
            .toTypedArray()
        // Late in the current hour the next hour is preselected, e.g. an order at 14:45 while it
        // is 14:xx now shows 15; 14:30 stays 14.
        val hour = if (orderTime.minuteOfHour > 40
            && AppUtils.isSameHour(orderTime, LocalDateTime.now())
        ) orderTime.hourOfDay + 1
        else orderTime.hourOfDay
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value = hour

        // Minutes are picked in 10-minute steps
        val minutes = 0L..50L step 10L
        val minuteLabels = minutes.map { it.toString() }.toTypedArray()

        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).minValue = 0
        // Six entries (0 to 50), so indices run 0 to 5.
        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).maxValue = (minutes.count() - 1)
        // This is a picker index, not minutes: within the current hour ORDER_DELAY is added first;
        // otherwise 14:23 gives 23 / 10 = 2, the 20 label.
        val minutePickerIndex =
            (if (AppUtils.isSameHour(orderTime, LocalDateTime.now()))
                (orderTime.minuteOfHour + AppConfig.ORDER_DELAY) / 10L
            else orderTime.minuteOfHour / 10L)
                .toInt()

        // Makes the first label read 00 instead of 0.
        minuteLabels[0] = "00"
        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).displayedValues = minuteLabels
        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value =
            minutePickerIndex

        updateOrderTimeText()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), onBackClick = { presenter.onBackClicked() })
        AppUtils.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.timePickerReadyTextView)) {
            // Counts minutes from the start of today: day × 1440 + hour × 60 + index × 10, e.g.
            // tomorrow 14:30 gives 1440 + 840 + 30 = 2310.
            val minutes = requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).value * 24L * 60L +
                    requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L +
                    requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L
            presenter.onTimeSelected(minutes)
        }
        // Each picker's listener is built with its own index: 0 for day, 1 for hour, 2 for minute.
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).setOnValueChangedListener(PickerValueListener(0, this))
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).setOnValueChangedListener(PickerValueListener(1, this))
        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).setOnValueChangedListener(PickerValueListener(2, this))
        // The info text includes the configured order delay.
        requireView()
            .findViewById<TextView>(R.id.timePickerInfoTextView).text =
            getString(R.string.time_picker_info, AppConfig.ORDER_DELAY.toString())
    }

    /**
     * Shows a window 10 minutes either side of the picked time of day, e.g. hour 14 and index 3
     * give 870, so 860 and 880 are formatted. The day picker is not used.
     */
    private fun updateOrderTimeText() {
        val startTime = AppUtils.formatMinutes(requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L +
                requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L - 10L)
        val endTime = AppUtils.formatMinutes(requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L +
                requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L + 10L)
        requireView().findViewById<TextView>(R.id.timePickerOrderTimeTextView)
            .text = getString(R.string.time_picker_order_time, "$startTime - $endTime")
    }

    companion object {
        /**
         * Indexed by Calendar.MONTH, so the order must stay January to December.
         */
        private val monthNames = listOf(
            R.string.month_of_january,
            R.string.month_of_february,
            R.string.month_of_march,
            R.string.month_of_april,
            R.string.month_of_may,
            R.string.month_of_june,
            R.string.month_of_jule,
            R.string.month_of_august,
            R.string.month_of_september,
            R.string.month_of_october,
            R.string.month_of_november,
            R.string.month_of_december
        )

        /**
         * Lets code outside the class refresh the window text, which is private.
         */
        fun refreshOrderTime(fragment: TimePickerFragment) = fragment.updateOrderTimeText()
    }
}
