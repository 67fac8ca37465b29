package com.gartebex.ui.main.splash

import com.gartebex.model.network.Order
import com.gartebex.model.ui.PreInstallationResult
import io.reactivex.functions.Function

/** Puts the client's orders into the loaded result. */
class PreInstallationMapper(private val result: PreInstallationResult) : Function<List<Order>, PreInstallationResult> {
    override fun apply(orders: List<Order>) = result.copy(orders = orders)
}
