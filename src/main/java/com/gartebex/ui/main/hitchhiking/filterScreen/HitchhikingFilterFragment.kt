/*
 * Runs the hitchhiking filter screen: rows for origin, destination, time and day, plus a paged
 * list of driver tickets, all driven by a Moxy presenter. Taps, sheet selections, date picks and
 * page requests go to the presenter, which answers through the view methods here to fill text,
 * tint icons, append tickets or open sheets. Each filter row has two looks. When a value is set,
 * the row shows a close icon whose listener clears it. Otherwise it shows a grey placeholder with
 * an arrow and no listener on the icon. The date dialog is built in onViewCreated, so setDate
 * depends on that having run.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.gartebex.WeekDayNames
import com.gartebex.client.veterok.R
import com.gartebex.data.entities.DriverTicket
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.data.entities.ShortTicket
import com.gartebex.extensions.addHive
import com.gartebex.extensions.applyChanges
import com.gartebex.extensions.formatDate
import com.gartebex.extensions.formatPrice
import com.gartebex.extensions.setOnClick
import com.gartebex.extensions.setTint
import com.gartebex.extensions.styleAsTitle
import com.gartebex.ui.common.base.BaseFragment
import com.gartebex.ui.customView.PagingRecyclerView
import com.gartebex.ui.main.shared.sheets.AddressAdapter
import com.gartebex.ui.main.shared.sheets.AddressSheet
import com.gartebex.ui.main.shared.sheets.TicketDetailsSheet
import com.gartebex.ui.main.shared.sheets.TimePickerSheet
import kotlinx.android.synthetic.main.fragment_hitchhiking_filter.*
import moxy.presenter.InjectPresenter
import java.util.Calendar

class HitchhikingFilterFragment : BaseFragment(), HitchhikingFilterView {

    @InjectPresenter
    lateinit var presenter: HitchhikingFilterPresenter

    override val layoutId = R.layout.fragment_hitchhiking_filter

    /**
     * Origin address sheet: onViewCreated gives it its adapter, paging listener, refresh handler
     * and title, and setOriginAddresses and clearOrigin grow or empty its list.
     */
    val originSheet = AddressSheet()

    private val originListener = object : PagingRecyclerView.PagingListener {

        override fun onScrollPage(page: Int) {

        }

        // The page number the sheet asks for goes to the presenter, and its answer comes back
        // through setOriginAddresses, which appends rather than replaces.
        override fun onLoadPage(page: Int) {
            presenter.loadOriginAddresses(page)
        }

    }

    val destinationSheet = AddressSheet()

    private val destinationListener = object : PagingRecyclerView.PagingListener {

        override fun onScrollPage(page: Int) {

        }

        // Same paging path as the origin sheet; the answer arrives through
        // setDestinationAddresses.
        override fun onLoadPage(page: Int) {
            presenter.loadDestinationAddresses(page)
        }
    }

    private val timePickerSheet = TimePickerSheet()

    /**
     * Assigned only if the fragment has an activity when onViewCreated runs; setDate uses it, so
     * that assignment must come first.
     */
    lateinit var datePickerDialog: DatePickerDialog

    /**
     * DatePickerDialog reports a zero-based month, as Calendar does, and the value is passed to
     * the presenter unchanged.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        presenter.onDateSet(year, month, dayOfMonth)
    }

    /**
     * Starts with an empty mutable list that addDriverTickets and clearTickets change in place,
     * each followed by its own adapter notification.
     */
    private val ticketAdapter = DriverTicketAdapter(ArrayList()) {
        presenter.onTicketClicked(it)
    }

    private val ticketDetailsSheet = TicketDetailsSheet()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addHive()
        setupToolbar()
        originSheet.setAdapter(AddressAdapter(ArrayList(), OriginSelectHandler(this)), originListener)
        originSheet.setOnRefreshListener(OriginRefreshHandler(this))
        originSheet.setTitleRes(R.string.origin_hitchhiking)
        destinationSheet.setAdapter(AddressAdapter(ArrayList(), DestinationSelectHandler(this)), destinationListener)
        destinationSheet.setOnRefreshListener(DestinationRefreshHandler(this))
        destinationSheet.setTitleRes(R.string.destination_hitchhiking)
        timePickerSheet.setOnTimeSelectedListener(TimeSelectHandler (this))
        // The dialog opens on today's date and takes the current time as its minimum, so days
        // before today cannot be picked.
        activity?.let {
            val calendar = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(it, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()
        }
        fragmentHitchhikingFilterDriversTicketsRecyclerView.setPagingListener (TicketsScrollHandler(this))
        fragmentHitchhikingFilterDriversTicketsRecyclerView.adapter = ticketAdapter
        val decoration = DividerItemDecoration(fragmentHitchhikingFilterDriversTicketsRecyclerView.context, DividerItemDecoration.VERTICAL)
        // The divider is added only if the drawable resolves; if it does not, the list shows no
        // separators.
        ContextCompat.getDrawable(fragmentHitchhikingFilterDriversTicketsRecyclerView.context, R.drawable.driver_ticket_selector)?.let {
            decoration.setDrawable(it)
            fragmentHitchhikingFilterDriversTicketsRecyclerView.addItemDecoration(decoration)
        }
        // The action carries no ticket, so the presenter must keep track of which ticket it last
        // opened through onTicketClicked.
        ticketDetailsSheet.setOnActionListener {
            presenter.onTicketDetailsAction()
        }
        // Six views share one listener type and this fragment, told apart only by the index 0 to
        // 5, so changing an index changes where that tap is routed.
        fragmentHitchhikingFilterHistoryImageView.setOnClick (ItemClickListener(0, this))
        fragmentHitchhikingFilterOriginView.setOnClick (ItemClickListener(1, this))
        fragmentHitchhikingFilterDestinationView.setOnClick (ItemClickListener(2, this))
        fragmentHitchhikingFilterTimeView.setOnClick (ItemClickListener(3, this))
        fragmentHitchhikingFilterDayView.setOnClick (ItemClickListener(4, this))
        fragmentHitchhikingFilterCreateTicketTextView.setOnClick (ItemClickListener(5, this))
    }

    private fun setupToolbar() {
        setupToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp) {
            presenter.onBackClicked()
        }
        toolbar.setBackgroundResource(R.drawable.bg_my_address_gradient)
        toolbarTitleTextView.styleAsTitle()
        toolbarTitleTextView.setText(R.string.hitchhiking)
    }

    /**
     * Empties the sheet and redraws it, so pages loaded afterwards do not pile up on the old
     * addresses.
     */
    override fun clearDestination() {
        destinationSheet.clearAddresses()
        destinationSheet.refresh()
    }

    override fun clearOrigin() {
        originSheet.clearAddresses()
        originSheet.refresh()
    }

    override fun clearTickets() {
        ticketAdapter.items.clear()
        ticketAdapter.notifyDataSetChanged()
        // Ends the list's loading state even though no page arrived, so paging is not left waiting
        // after a reset.
        fragmentHitchhikingFilterDriversTicketsRecyclerView.finishLoading()
    }

    /**
     * Moves the dialog to the given date before showing it, so each opening starts from the date
     * the presenter chooses, not from the last one picked.
     */
    override fun setDate(year: Int, month: Int, day: Int) {
        datePickerDialog.updateDate(year, month, day)
        datePickerDialog.show()
    }

    override fun setCurrencySign(currencySign: String) {
        ticketAdapter.setCurrency(currencySign)
    }

    /**
     * An empty string means no destination. The row then falls back to the placeholder text and
     * the arrow icon with no click listener. The sheet is dismissed in both cases, so picking an
     * address closes it.
     */
    override fun setDestination(address: String) {
        fragmentHitchhikingFilterDestinationIconImageView.applyChanges {
            if (address.isNotEmpty()) {
                fragmentHitchhikingFilterDestinationTextView.text = address
                context?.let {
                    fragmentHitchhikingFilterDestinationTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrey))
                }
                fragmentHitchhikingFilterDestinationImageView.setTint(R.color.colorPrimary)
                fragmentHitchhikingFilterDestinationIconImageView.setOnClickListener (DestinationClearAction(this))
                fragmentHitchhikingFilterDestinationIconImageView.setImageResource(R.drawable.ic_close_gray)
            } else {
                fragmentHitchhikingFilterDestinationTextView.text = getString(R.string.destination_hitchhiking)
                context?.let {
                    fragmentHitchhikingFilterDestinationTextView.setTextColor(ContextCompat.getColor(it, R.color.colorHitchhikeGray))
                }
                fragmentHitchhikingFilterDestinationImageView.setTint(R.color.colorHitchhikeGray)
                fragmentHitchhikingFilterDestinationIconImageView.setOnClickListener (null)
                fragmentHitchhikingFilterDestinationIconImageView.setImageResource(R.drawable.ic_arrow_right)
            }
        }
        destinationSheet.dismiss()
    }

    /**
     * Mirrors setDestination for the origin row; an empty string restores the placeholder, and the
     * origin sheet is dismissed either way.
     */
    override fun setOrigin(address: String) {
        fragmentHitchhikingFilterOriginInteractImageView.applyChanges {
            if (address.isNotEmpty()) {
                fragmentHitchhikingFilterOriginTextView.text = address
                context?.let {
                    fragmentHitchhikingFilterOriginTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrey))
                }
                fragmentHitchhikingFilterOriginImageView.setTint(R.color.colorPrimary)
                fragmentHitchhikingFilterOriginInteractImageView.setOnClickListener(OriginClearAction(this))
                fragmentHitchhikingFilterOriginInteractImageView.setImageResource(R.drawable.ic_close_gray)
            } else {
                fragmentHitchhikingFilterOriginTextView.text = getString(R.string.origin_hitchhiking)
                context?.let {
                    fragmentHitchhikingFilterOriginTextView.setTextColor(ContextCompat.getColor(it, R.color.colorHitchhikeGray))
                }
                fragmentHitchhikingFilterOriginImageView.setTint(R.color.colorHitchhikeGray)
                fragmentHitchhikingFilterOriginInteractImageView.setOnClickListener (null)
                fragmentHitchhikingFilterOriginInteractImageView.setImageResource(R.drawable.ic_arrow_right)
            }
        }
        originSheet.dismiss()
    }

    /**
     * A value of -1 in either argument means no day is set. Otherwise dayIndex indexes
     * WeekDayNames.dayNameIds and must be in range. For example, dayNumber 14 with a day name of
     * "Monday" shows "14 monday", lowercased with the default locale. Nothing is dismissed because
     * the date dialog closes itself.
     */
    override fun setDay(dayIndex: Int, dayNumber: Int) {
        fragmentHitchhikingFilterDayIconImageView.applyChanges {
            if (dayIndex != -1 && dayNumber != -1) {
                context?.let {
                    fragmentHitchhikingFilterDayTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrey))
                }
                fragmentHitchhikingFilterDayImageView.setTint(R.color.colorPrimary)
                fragmentHitchhikingFilterDayTextView.text = "$dayNumber ${getString(WeekDayNames.dayNameIds[dayIndex])}".toLowerCase()
                fragmentHitchhikingFilterDayIconImageView.setOnClickListener (DayClearAction(this))
                fragmentHitchhikingFilterDayIconImageView.setImageResource(R.drawable.ic_close_gray)
            } else {
                context?.let {
                    fragmentHitchhikingFilterDayTextView.setTextColor(ContextCompat.getColor(it, R.color.colorHitchhikeGray))
                }
                fragmentHitchhikingFilterDayTextView.text = getString(R.string.day_hitchhiking)
                fragmentHitchhikingFilterDayImageView.setTint(R.color.colorHitchhikeGray)
                fragmentHitchhikingFilterDayIconImageView.setOnClickListener(null)
                fragmentHitchhikingFilterDayIconImageView.setImageResource(R.drawable.ic_arrow_right)
            }
        }
    }

    /**
     * An empty string clears the time row; the time sheet is dismissed in both branches.
     */
    override fun setTime(time: String) {
        fragmentHitchhikingFilterTimeIconImageView.applyChanges {
            if (time.isNotEmpty()) {
                context?.let {
                    fragmentHitchhikingFilterTimeTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrey))
                }
                fragmentHitchhikingFilterTimeImageView.setTint(R.color.colorPrimary)
                fragmentHitchhikingFilterTimeTextView.text = time
                fragmentHitchhikingFilterTimeIconImageView.setOnClickListener (TimeClearAction(this))
                fragmentHitchhikingFilterTimeIconImageView.setImageResource(R.drawable.ic_close_gray)
            } else {
                context?.let {
                    fragmentHitchhikingFilterTimeTextView.setTextColor(ContextCompat.getColor(it, R.color.colorHitchhikeGray))
                }
                fragmentHitchhikingFilterTimeTextView.text = getString(R.string.time_hitchhiking)
                fragmentHitchhikingFilterTimeImageView.setTint(R.color.colorHitchhikeGray)
                fragmentHitchhikingFilterTimeIconImageView.setOnClickListener(null)
                fragmentHitchhikingFilterTimeIconImageView.setImageResource(R.drawable.ic_arrow_right)
            }
        }
        timePickerSheet.dismiss()
    }

    override fun callPhone(phone: String) {
        // ACTION_DIAL only opens a dialer with the number filled in, wrapped in a chooser so the
        // user picks the app.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")), getString(R.string.call)))
    }

    /**
     * Appends to the sheet's current list; callers clear it first with clearDestination when a
     * fresh list is wanted.
     */
    override fun setDestinationAddresses(addressesDestination: List<HitchhikeAddress>) {
        destinationSheet.addAddresses(addressesDestination)
        destinationSheet.refresh()
    }

    override fun setOriginAddresses(addressesOrigin: List<HitchhikeAddress>) {
        originSheet.addAddresses(addressesOrigin)
        originSheet.refresh()
    }

    override fun addDriverTickets(shortTickets: List<ShortTicket>) {
        ticketAdapter.items.addAll(shortTickets)
        // The insert range starts at the size after adding minus the count added: 20 items plus 10
        // new gives size 30, start 20, count 10.
        ticketAdapter.notifyItemRangeInserted(ticketAdapter.items.size - shortTickets.size, shortTickets.size)
        // With ?., the call is skipped when the synthetic lookup returns no view.
        fragmentHitchhikingFilterDriversTicketsRecyclerView?.finishLoading()
    }

    override fun showDriverTicket(driverTicket: DriverTicket, currencySign: String) {
        // Fills the sheet before showing it. The route is "origin - destination", and the price is
        // the formatted number followed by the currency sign. A null comment becomes empty text.
        // The driver line is the first name, two spaces, then the first letter of the last name
        // and a dot.
        ticketDetailsSheet.setRoute("${driverTicket.originName} - ${driverTicket.destinationName}")
        ticketDetailsSheet.setPrice("${driverTicket.price.formatPrice()}$currencySign")
        ticketDetailsSheet.setComment(driverTicket.comment ?: "")
        ticketDetailsSheet.setDriverInfo("${driverTicket.driver.firstName}  ${driverTicket.driver.lastName.first()}.", "${driverTicket.car.brand} ${driverTicket.car.model}", driverTicket.driver.photo)
        ticketDetailsSheet.setDate(driverTicket.departureTime.formatDate(context))
        // show() commits its transaction later, so isAdded can still be false right after it; the
        // opening flag is set first so a second quick tap does not show the sheet twice.
        if (!ticketDetailsSheet.isAdded && !ticketDetailsSheet.isVisible && !ticketDetailsSheet.isOpening()) {
            ticketDetailsSheet.setOpening(true)
            ticketDetailsSheet.show(childFragmentManager, null)
        }
    }

    override fun showTimePicker(hour: Int, minute: Int) {
        // While the sheet is already added, the call is ignored entirely, including the new hour
        // and minute.
        if (!timePickerSheet.isAdded) {
            timePickerSheet.setTime(hour, minute)
            timePickerSheet.show(childFragmentManager, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
