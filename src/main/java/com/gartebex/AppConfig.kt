package com.gartebex

object AppConfig {
    /** How many minutes ahead an order can be placed at the earliest. */
    const val ORDER_DELAY = 20
}
