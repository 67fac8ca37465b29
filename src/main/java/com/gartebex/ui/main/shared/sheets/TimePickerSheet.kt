/*
 * Shows a 24-hour time picker, preset from setTime, and hands the picked time to the listener when
 * Ready is tapped. The preset takes effect only if it is set before the view is created. The sheet
 * does not close itself on Ready.
 */
package com.gartebex.ui.main.shared.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import com.gartebex.client.veterok.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A sheet with a 24-hour time picker; Ready hands the chosen time to the listener. */
class TimePickerSheet : BottomSheetDialogFragment() {

    fun interface OnTimeSelectedListener {
        fun onTimeSelected(hour: Int, minute: Int)
    }

    private var listener: OnTimeSelectedListener? = null
    /**
     * The preset time, 0:00 until setTime runs; changes made on the picker are not written back
     * here.
     */
    private var hour = 0
    private var minute = 0

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) {
        this.listener = listener
    }

    fun setTime(hour: Int, minute: Int) {
        this.hour = hour
        this.minute = minute
    }

    /** Closes the sheet if it is open; the screen calls it whether or not it is. */
    override fun dismiss() {
        if (isAdded) super.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_time_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside apply, hour and minute are the picker's own properties, set from the sheet's
        // fields.
        val picker = view.findViewById<TimePicker>(R.id.sheetTimePicker).apply {
            setIs24HourView(true)
            hour = this@TimePickerSheet.hour
            minute = this@TimePickerSheet.minute
        }
        view.findViewById<TextView>(R.id.sheetTimePickerReadyTextView).setOnClickListener {
            // Reads the picker at the moment of the tap; with no listener, the tap does nothing.
            listener?.onTimeSelected(picker.hour, picker.minute)
        }
    }
}
