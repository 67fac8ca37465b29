package com.gartebex.model.payment

import androidx.annotation.DrawableRes
import com.gartebex.client.veterok.R

/** The client's preferred way to pay, with the icon that the menu shows for it. */
enum class PaymentMethod(val type: String, @DrawableRes val iconResId: Int) {
    CASH("cash", R.drawable.ic_payment_cash),
    CARD("card", R.drawable.ic_payment_card),
    PERSONAL_ACCOUNT("personal_account", R.drawable.ic_payment_account);

    companion object {
        fun fromType(type: String?) = values().firstOrNull { it.type == type } ?: CASH
    }
}
