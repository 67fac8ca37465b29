package com.gartebex.ui.main.timePicker

import android.widget.NumberPicker

/** Refreshes the order time window when the picker with this index (0 day, 1 hour, 2 minute) turns. */
class PickerValueListener(val index: Int, private val fragment: TimePickerFragment) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        TimePickerFragment.refreshOrderTime(fragment)
    }
}
