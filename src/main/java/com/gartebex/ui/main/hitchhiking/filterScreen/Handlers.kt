/*
 * Listeners for the hitchhiking filter screen. Each one holds the fragment and reads
 * fragment.presenter at the moment of the event, so the presenter must be bound before any of them
 * fires. Selections, refreshes, the time choice, paging and the clear buttons all go to presenter
 * methods. Only the origin and destination rows open their sheets from the fragment itself.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.ui.customView.PagingRecyclerView
import com.gartebex.ui.main.shared.sheets.TimePickerSheet

// The filter screen's listeners: each hands its event to the fragment's presenter.

class OriginSelectHandler(private val fragment: HitchhikingFilterFragment) : (HitchhikeAddress) -> Unit {
    override fun invoke(address: HitchhikeAddress) = fragment.presenter.onOriginSelected(address)
}

/** The destination list's item handler. */
class DestinationSelectHandler(private val fragment: HitchhikingFilterFragment) : (HitchhikeAddress) -> Unit {
    override fun invoke(address: HitchhikeAddress) = fragment.presenter.onDestinationSelected(address)
}

/**
 * A pull on the origin sheet goes through the presenter, which only tells the view to clear its
 * origin list.
 */
class OriginRefreshHandler(private val fragment: HitchhikingFilterFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = fragment.presenter.onOriginRefresh()
}

class DestinationRefreshHandler(private val fragment: HitchhikingFilterFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = fragment.presenter.onDestinationRefresh()
}

class TimeSelectHandler(private val fragment: HitchhikingFilterFragment) : TimePickerSheet.OnTimeSelectedListener {
    override fun onTimeSelected(hour: Int, minute: Int) = fragment.presenter.onTimeSelected(hour, minute)
}

class TicketsScrollHandler(private val fragment: HitchhikingFilterFragment) : PagingRecyclerView.PagingListener {
    /**
     * The page number is ignored: the presenter pages tickets by the id of the last ticket it
     * received.
     */
    override fun onScrollPage(page: Int) {}
    override fun onLoadPage(page: Int) = fragment.presenter.loadTickets()
}

/** The rows by index: 0 history, 1 origin, 2 destination, 3 time, 4 day, 5 create ticket. */
class ItemClickListener(private val index: Int, private val fragment: HitchhikingFilterFragment) : View.OnClickListener {
    /**
     * An index outside 0 to 5 falls through the when and does nothing.
     */
    override fun onClick(v: View) {
        when (index) {
            0 -> fragment.presenter.onHistoryClicked()
            // takeUnless skips show() when the sheet is already added, so a second tap cannot add
            // the same sheet twice.
            1 -> fragment.originSheet.takeUnless { it.isAdded }?.show(fragment.childFragmentManager, null)
            2 -> fragment.destinationSheet.takeUnless { it.isAdded }?.show(fragment.childFragmentManager, null)
            3 -> fragment.presenter.onTimeClicked()
            4 -> fragment.presenter.onDayClicked()
            5 -> fragment.presenter.onCreateTicketClicked()
        }
    }
}

/**
 * Each clear button resets one filter in the presenter, which then reloads the ticket list from
 * its first page.
 */
class OriginClearAction(private val fragment: HitchhikingFilterFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.clearOrigin()
}

class DestinationClearAction(private val fragment: HitchhikingFilterFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.clearDestination()
}

class DayClearAction(private val fragment: HitchhikingFilterFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.clearDay()
}

class TimeClearAction(private val fragment: HitchhikingFilterFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.presenter.clearTime()
}
