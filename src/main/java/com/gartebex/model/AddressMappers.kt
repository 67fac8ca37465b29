/*
 * Copies an order's id, status, time, car and addresses unchanged into the ShortOrderInfo that the
 * lists show.
 */
package com.gartebex.model

import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.model.network.Order

object AddressMappers {

    fun toShortOrderInfo(order: Order) =
        ShortOrderInfo(order.id, order.status, order.time, order.car, order.addresses)
}
