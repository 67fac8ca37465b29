/*
 * Holds the hitchhiking filter's choices and drives the screen through its view state. Origin,
 * destination, day and time live in fields. Each change updates the matching text on the view and
 * calls reloadTickets, which resets the paging cursor before loadTickets asks for the next page.
 * The address lists for the sheets load page by page, and the destination list is keyed on the
 * chosen origin. A tapped ticket is loaded in full and kept, so the call action can reach its
 * driver.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import com.gartebex.data.entities.DriverTicket
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.data.entities.ShortTicket
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.model.network.HitchhikeOrderParams
import com.gartebex.model.ui.DriversTicketsParams
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.ClientTicketsScreen
import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import timber.log.Timber

/** The hitchhiking filter: origin, destination, day and time, and the drivers' tickets. */
@InjectViewState
class HitchhikingFilterPresenter(
    private val router: Router,
    private val repository: GarteBexRepository,
    private val preferences: PreferencesDataSource
) : BasePresenter<HitchhikingFilterView>() {

    /**
     * Read once on first attach; if there is no pre-installation record, it stays empty.
     */
    private var currencySign = ""
    private var origin: HitchhikeAddress? = null
    private var destination: HitchhikeAddress? = null
    private var day: LocalDate? = null
    private var time: LocalTime? = null
    /**
     * Paging cursor: the id of the last ticket received. It is null before the first page, so the
     * next load starts from the top.
     */
    private var lastTicketId: Long? = null
    /**
     * The last ticket opened in full; onTicketDetailsAction calls its driver and does nothing
     * while this is null.
     */
    private var ticket: DriverTicket? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        currencySign = preferences.getPreInstallationData()?.currencySign ?: ""
        viewState.setCurrencySign(currencySign)
        viewState.setOrigin("")
        viewState.setDestination("")
        // -1, -1 is the view's no-day value, the same pair that clearDay sends.
        viewState.setDay(-1, -1)
        viewState.setTime("")
        loadTickets()
    }

    fun loadOriginAddresses(page: Int) =
        subscribe(repository.getHitchhikeAddresses("", null, page), viewState::setOriginAddresses, Timber::e)

    fun loadDestinationAddresses(page: Int) =
        subscribe(repository.getHitchhikeAddresses("", origin?.id, page), viewState::setDestinationAddresses, Timber::e)

    fun onOriginRefresh() {
        viewState.clearOrigin()
    }

    fun onDestinationRefresh() {
        viewState.clearDestination()
    }

    /** A new origin changes the destinations that can be reached, so the destination is cleared. */
    fun onOriginSelected(address: HitchhikeAddress) {
        origin = address
        viewState.setOrigin(address.name)
        destination = null
        viewState.setDestination("")
        viewState.clearDestination()
        reloadTickets()
    }

    fun onDestinationSelected(address: HitchhikeAddress) {
        destination = address
        viewState.setDestination(address.name)
        reloadTickets()
    }

    fun clearOrigin() {
        origin = null
        viewState.setOrigin("")
        reloadTickets()
    }

    fun clearDestination() {
        destination = null
        viewState.setDestination("")
        reloadTickets()
    }

    fun onTimeClicked() = (time ?: LocalTime.now()).let { viewState.showTimePicker(it.hourOfDay, it.minuteOfHour) }

    fun onTimeSelected(hour: Int, minute: Int) {
        time = LocalTime(hour, minute).also { viewState.setTime(it.toString("HH:mm")) }
        reloadTickets()
    }

    fun clearTime() {
        time = null
        viewState.setTime("")
        reloadTickets()
    }

    /**
     * Joda months run from 1 to 12 and the dialog takes 0 to 11, so month 3 goes out as 2.
     */
    fun onDayClicked() = (day ?: LocalDate.now()).let { viewState.setDate(it.year, it.monthOfYear - 1, it.dayOfMonth) }

    /** month: zero-based, as the date dialog gives it. */
    fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // dayOfWeek runs from 1 for Monday to 7 for Sunday, so the index runs from 0 to 6: a
        // Wednesday the 17th gives setDay(2, 17).
        day = LocalDate(year, month + 1, dayOfMonth).also { viewState.setDay(it.dayOfWeek - 1, it.dayOfMonth) }
        reloadTickets()
    }

    fun clearDay() {
        day = null
        viewState.setDay(-1, -1)
        reloadTickets()
    }

    fun loadTickets() = subscribe(
        repository.getDriverShortTickets(DriversTicketsParams(null, lastTicketId, TICKETS_PAGE, null, null)),
        { page: List<ShortTicket> ->
            page.lastOrNull()?.let { lastTicketId = it.id }
            viewState.addDriverTickets(page)
        }, Timber::e
    )

    fun onTicketClicked(shortTicket: ShortTicket) = subscribe(repository.getDriverTicket(shortTicket.driverId, shortTicket.id), {
        ticket = it
        viewState.showDriverTicket(it, currencySign)
    }, Timber::e)

    fun onTicketDetailsAction() {
        ticket?.let { viewState.callPhone(it.driver.phone) }
    }

    fun onCreateTicketClicked() = subscribe(
        repository.createHitchhikeOrder(
            HitchhikeOrderParams(origin?.id, destination?.id, day?.toString(), time?.toString("HH:mm"))
        ), { Timber.d("hitchhike order %d", it.id) }, Timber::e
    )

    fun onHistoryClicked() = router.navigateTo(ClientTicketsScreen())

    fun onBackClicked() = router.exit()

    private fun reloadTickets() {
        lastTicketId = null
        viewState.clearTickets()
        loadTickets()
    }

    companion object {
        private const val TICKETS_PAGE = 20
    }
}
