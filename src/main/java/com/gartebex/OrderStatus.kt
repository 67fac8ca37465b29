package com.gartebex

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.gartebex.client.veterok.R

/** An order's state as the lists show it: icon, its tint and, where there is one, a state text. */
enum class OrderStatus(
    val status: String,
    @DrawableRes val imageResource: Int,
    @ColorRes val tintImageId: Int,
    @StringRes val stateText: Int?
) {
    CREATED("created", R.drawable.ic_status_search, R.color.colorStatusActive, R.string.order_status_created),
    ASSIGNED("assigned", R.drawable.ic_status_car, R.color.colorStatusActive, R.string.order_status_assigned),
    ARRIVED("arrived", R.drawable.ic_status_car, R.color.colorStatusActive, R.string.order_status_arrived),
    IN_PROGRESS("in_progress", R.drawable.ic_status_car, R.color.colorStatusActive, R.string.order_status_in_progress),
    COMPLETED("completed", R.drawable.ic_status_done, R.color.colorStatusDone, null),
    CANCELED("canceled", R.drawable.ic_status_canceled, R.color.colorStatusCanceled, R.string.order_status_canceled);

    companion object {
        /** An unknown or missing status shows as a created order. */
        fun of(status: String?) = values().firstOrNull { it.status == status } ?: CREATED
    }
}
