package com.gartebex.model.network

import com.gartebex.data.entities.DriverTicket
import com.gartebex.data.entities.ShortTicket

// Bodies of the hitchhiking calls. The addresses and the drivers' tickets are the classes that the
// screens show (data.entities).

typealias DriverShortTicket = ShortTicket

typealias DriverTicketResponse = DriverTicket

class HitchhikeStatus(val enabled: Boolean = false)

class HistoryTicket(val id: Long = 0)

class ClientTicket(val id: Long = 0)

data class HitchhikeOrderParams(
    val originId: Long? = null,
    val destinationId: Long? = null,
    val date: String? = null,
    val time: String? = null
)

class HitchhikeOrderResult(val id: Long = 0)
