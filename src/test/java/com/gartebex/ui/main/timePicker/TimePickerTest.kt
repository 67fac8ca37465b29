/*
 * Robolectric tests of the order time picker. open() routes to TimePickerScreen and returns the
 * activity with the fragment, and the tests then read the day, hour and minute NumberPickers and
 * the info texts. The pickers start from ORDER_TIME in preferences. The window text shows ten
 * minutes either side of the chosen time. Ready either saves the time and leaves, or shows a toast
 * when the time is too soon.
 */
package com.gartebex.ui.main.timePicker

import android.content.Context
import android.widget.NumberPicker
import android.widget.TextView
import com.gartebex.App
import com.gartebex.AppTest
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.ORDER_TIME
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.navigation.TimePickerScreen
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TimePickerTest : AppTest() {

    /**
     * Minutes step by tens, so 9:30 tomorrow reads as day 1, hour 9 and minute index 3 on the
     * pickers.
     */
    private val tomorrowAt930 = LocalDate.now().plusDays(1).toLocalDateTime(org.joda.time.LocalTime(9, 30))

    private fun open(): Pair<MainActivity, TimePickerFragment> {
        val activity = launch().get()
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        App.component.router().navigateTo(TimePickerScreen())
        waitFor("time picker") { activity.screen() is TimePickerFragment }
        idle()
        return activity to activity.screen() as TimePickerFragment
    }

    private fun TimePickerFragment.picker(id: Int) = requireView().findViewById<NumberPicker>(id)

    private fun TimePickerFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun pickersStartAtTheSavedOrderTime() {
        preferences(ORDER_TIME to tomorrowAt930.toString())
        val (_, fragment) = open()
        assertEquals(listOf(1, 9, 3), listOf(R.id.timePickerDayNumberPicker, R.id.timePickerHourNumberPicker,
            R.id.timePickerMinuteNumberPicker).map { fragment.picker(it).value })
        val days = fragment.picker(R.id.timePickerDayNumberPicker).displayedValues
        // A maxValue of 29 gives thirty days starting today; entries after Tomorrow begin with the
        // day of the month followed by two spaces.
        assertEquals(listOf(29, "Today", "Tomorrow"), listOf(fragment.picker(R.id.timePickerDayNumberPicker).maxValue, days[0], days[1]))
        assertEquals(LocalDate.now().plusDays(2).dayOfMonth.toString() + "  ", days[2].substringBefore("  ") + "  ")
        // The minute picker shows tens, and its first entry is 00.
        assertEquals("00", fragment.picker(R.id.timePickerMinuteNumberPicker).displayedValues[0])
        assertEquals("An order can be placed 20 minutes ahead at the earliest", fragment.text(R.id.timePickerInfoTextView))
        assertEquals("The car comes at 09:20 - 09:40", fragment.text(R.id.timePickerOrderTimeTextView))
    }

    @Test
    fun turningAPickerRefreshesTheWindow() {
        preferences(ORDER_TIME to tomorrowAt930.toString())
        val (_, fragment) = open()
        val hours = fragment.picker(R.id.timePickerHourNumberPicker)
        hours.value = 0
        // Setting value does not notify the listener, so the test calls it to act out a change
        // from 9 to 0; 00:30 then gives 00:20 - 00:40.
        shadowOf(hours).onValueChangeListener.onValueChange(hours, 9, 0)
        assertEquals("The car comes at 00:20 - 00:40", fragment.text(R.id.timePickerOrderTimeTextView))
    }

    @Test
    fun readySavesATimeFarEnoughAheadAndRefusesASoonerOne() {
        val (activity, fragment) = open()
        val now = LocalDateTime.now()
        // Today with the current hour and minute tens is at most now, inside the twenty-minute
        // lead, so Ready shows the too-soon toast and the screen stays.
        fragment.picker(R.id.timePickerDayNumberPicker).value = 0
        fragment.picker(R.id.timePickerHourNumberPicker).value = now.hourOfDay
        fragment.picker(R.id.timePickerMinuteNumberPicker).value = now.minuteOfHour / 10
        fragment.requireView().findViewById<TextView>(R.id.timePickerReadyTextView).performClick()
        idle()
        assertEquals("This time is too soon", ShadowToast.getTextOfLatestToast())
        assertEquals(fragment, activity.screen())

        fragment.picker(R.id.timePickerDayNumberPicker).value = 1
        fragment.picker(R.id.timePickerHourNumberPicker).value = 9
        fragment.picker(R.id.timePickerMinuteNumberPicker).value = 3
        // The main looper runs two seconds of pending work before the second Ready click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        fragment.requireView().findViewById<TextView>(R.id.timePickerReadyTextView).performClick()
        waitFor("closed") { activity.texts() == listOf("Where from (map)") }
        // The saved value equals tomorrowAt930 as a string, so picker values 1, 9 and 3 map back
        // to that exact time.
        assertEquals(tomorrowAt930.toString(), app.getSharedPreferences(PreferencesDataSourceImpl.NAME, Context.MODE_PRIVATE)
            .getString(ORDER_TIME, null))
    }
}
