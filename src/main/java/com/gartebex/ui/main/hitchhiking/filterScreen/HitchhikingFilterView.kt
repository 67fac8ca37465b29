/*
 * Declares the commands that the hitchhiking filter presenter sends to its screen.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import com.gartebex.data.entities.DriverTicket
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.data.entities.ShortTicket
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * A command without its own annotation runs once and, if no view is attached, waits for the next
 * view to attach.
 */
@StateStrategyType(OneExecutionStateStrategy::class)
interface HitchhikingFilterView : MvpView {

    /**
     * Each of the five field texts keeps only its latest value, which is replayed to a view that
     * attaches again, so the filter shows its choices after the screen is rebuilt.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCurrencySign(currencySign: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setOrigin(address: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setDestination(address: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setDay(dayIndex: Int, dayNumber: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setTime(time: String)

    fun clearOrigin()
    fun clearDestination()
    fun setOriginAddresses(addressesOrigin: List<HitchhikeAddress>)
    fun setDestinationAddresses(addressesDestination: List<HitchhikeAddress>)
    fun clearTickets()
    fun addDriverTickets(shortTickets: List<ShortTicket>)
    fun showDriverTicket(driverTicket: DriverTicket, currencySign: String)
    fun showTimePicker(hour: Int, minute: Int)
    fun setDate(year: Int, month: Int, day: Int)
    fun callPhone(phone: String)
}
