package com.gartebex.bus

/** A push message about this order arrived while the app was in front. */
data class OrderEvent(val orderId: Long)

/** Asks the splash to run its loading chain again. */
class ReloadEvent

/** The sliding menu's call-dispatcher item was chosen. */
class CallDispatcherEvent
