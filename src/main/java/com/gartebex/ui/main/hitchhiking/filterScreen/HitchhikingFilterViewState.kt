/*
 * Wraps each view call in a named command with a strategy, for BaseViewState to queue and run
 * against the attached views.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import com.gartebex.data.entities.DriverTicket
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.data.entities.ShortTicket
import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class HitchhikingFilterViewState : BaseViewState<HitchhikingFilterView>(), HitchhikingFilterView {
    /**
     * Keeps only the latest command of a kind and replays it to views that attach again; the five
     * field texts use it.
     */
    private val single = AddToEndSingleTagStrategy::class.java
    /**
     * Runs a command one time, so list contents, clears, dialogs and the phone call are not
     * replayed.
     */
    private val once = OneExecutionStateStrategy::class.java

    override fun setCurrencySign(currencySign: String) = command("setCurrencySign", single) { it.setCurrencySign(currencySign) }
    override fun setOrigin(address: String) = command("setOrigin", single) { it.setOrigin(address) }
    override fun setDestination(address: String) = command("setDestination", single) { it.setDestination(address) }
    override fun setDay(dayIndex: Int, dayNumber: Int) = command("setDay", single) { it.setDay(dayIndex, dayNumber) }
    override fun setTime(time: String) = command("setTime", single) { it.setTime(time) }
    override fun clearOrigin() = command("clearOrigin", once) { it.clearOrigin() }
    override fun clearDestination() = command("clearDestination", once) { it.clearDestination() }
    /**
     * Address and ticket pages are one-shot, so a view that attaches again gets no earlier pages
     * from here.
     */
    override fun setOriginAddresses(addressesOrigin: List<HitchhikeAddress>) = command("setOriginAddresses", once) { it.setOriginAddresses(addressesOrigin) }
    override fun setDestinationAddresses(addressesDestination: List<HitchhikeAddress>) =
        command("setDestinationAddresses", once) { it.setDestinationAddresses(addressesDestination) }
    override fun clearTickets() = command("clearTickets", once) { it.clearTickets() }
    override fun addDriverTickets(shortTickets: List<ShortTicket>) = command("addDriverTickets", once) { it.addDriverTickets(shortTickets) }
    override fun showDriverTicket(driverTicket: DriverTicket, currencySign: String) =
        command("showDriverTicket", once) { it.showDriverTicket(driverTicket, currencySign) }
    override fun showTimePicker(hour: Int, minute: Int) = command("showTimePicker", once) { it.showTimePicker(hour, minute) }
    /**
     * setDate carries a zero-based month, as onDayClicked builds it; setDay instead carries the
     * weekday index and the day of the month.
     */
    override fun setDate(year: Int, month: Int, day: Int) = command("setDate", once) { it.setDate(year, month, day) }
    override fun callPhone(phone: String) = command("callPhone", once) { it.callPhone(phone) }
}
