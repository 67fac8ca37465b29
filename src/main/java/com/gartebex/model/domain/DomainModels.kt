/*
 * Payment method and account balance in the form the app uses.
 */
package com.gartebex.model.domain

import java.math.BigDecimal

data class PaymentMethod(val id: Long, val type: String, val title: String)

data class PersonalAccount(val balance: BigDecimal)
