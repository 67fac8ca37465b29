package com.gartebex

import com.gartebex.client.veterok.R

object WeekDayNames {
    /** Monday first, as org.joda.time's day of week minus one. */
    val dayNameIds = listOf(
        R.string.monday,
        R.string.tuesday,
        R.string.wednesday,
        R.string.thursday,
        R.string.friday,
        R.string.saturday,
        R.string.sunday
    )
}
