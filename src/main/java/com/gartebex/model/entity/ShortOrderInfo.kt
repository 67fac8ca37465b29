package com.gartebex.model.entity

import com.gartebex.model.network.OrderAddress
import com.gartebex.model.network.OrderCar

/** An order as the lists show it. */
data class ShortOrderInfo(
    val id: Long,
    val status: String?,
    val time: String?,
    val car: OrderCar?,
    val addresses: List<OrderAddress>
)
