package com.gartebex.data.entities

import java.math.BigDecimal

/** A hitchhiking point, as the server sends it and the address sheets list it. */
data class HitchhikeAddress(val id: Long = 0, val name: String = "")

/** A driver's ticket in the filter screen's list. */
data class ShortTicket(
    val id: Long = 0,
    val driverId: Long = 0,
    val originName: String = "",
    val destinationName: String = "",
    val departureTime: String = "",
    val price: BigDecimal = BigDecimal.ZERO
)

/** A driver's ticket in full, for the details sheet. */
data class DriverTicket(
    val id: Long = 0,
    val originName: String = "",
    val destinationName: String = "",
    val departureTime: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val comment: String? = null,
    val driver: TicketDriver = TicketDriver(),
    val car: TicketCar = TicketCar()
)

data class TicketDriver(
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val photo: String? = null
)

data class TicketCar(val brand: String = "", val model: String = "")
