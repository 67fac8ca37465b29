/*
 * Tests the hitchhiking filter screen. The init block gives the mock server twenty tickets, two
 * addresses and a currency sign. open() launches MainActivity and navigates to
 * HitchhikingFilterScreen, then waits until the first tickets page is in. pick() opens a row's
 * sheet, taps one position in its address list and waits for the sheet to close. The view helpers
 * always read the fragment currently on screen, and ticketRequests lists each tickets request's
 * lastId, so tests can tell a first load from a next page. The last test mounts a same-named older
 * filter fragment from another package directly.
 */
package com.gartebex.ui.main.hitchhiking

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.App
import com.gartebex.AppTest
import com.gartebex.client.veterok.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.hitchhiking.filterScreen.HitchhikingFilterFragment
import com.gartebex.ui.main.shared.sheets.AddressSheet
import com.gartebex.ui.main.shared.sheets.TicketDetailsSheet
import com.gartebex.ui.main.shared.sheets.TimePickerSheet
import com.gartebex.ui.navigation.HitchhikingFilterScreen
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.gartebex.ui.main.hitchhikingFilterScreen.HitchhikingFilterFragment as OlderHitchhikingFilterFragment

class HitchhikingFilterTest : AppTest() {

    /**
     * The driver id is the ticket id plus 10, which is why ticket 1's details are read from
     * hitchhike/drivers/11/tickets/1.
     */
    private val ticket = { id: Int ->
        """{"id":$id,"driverId":${10 + id},"originName":"Omsk","destinationName":"Tara","departureTime":"2030-02-01T07:30:00","price":500}"""
    }

    /**
     * Set in init so that each test starts with the same answers. The currency sign's leading
     * space is what yields prices such as "500 RUB".
     */
    init {
        responses["hitchhike/drivers/tickets"] = (1..20).joinToString(",", "[", "]") { ticket(it) }
        responses["hitchhike/addresses"] = """[{"id":1,"name":"Omsk"},{"id":2,"name":"Tara"}]"""
        responses["service/pre-installation"] = """{"currencySign":" RUB"}"""
    }

    private lateinit var activity: MainActivity
    /**
     * Evaluated on each read, so the helpers follow whichever fragment is on screen after
     * navigation.
     */
    private val fragment get() = activity.screen() as HitchhikingFilterFragment
    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun icon(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId
    private fun tickets() = view(R.id.fragmentHitchhikingFilterDriversTicketsRecyclerView) as RecyclerView
    private fun ticketRequests() = requestsTo("hitchhike/drivers/tickets").map { it.requestUrl!!.queryParameter("lastId") }

    private fun open() {
        activity = launch().get()
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        App.component.router().navigateTo(HitchhikingFilterScreen())
        waitFor("filter") { activity.screen() is HitchhikingFilterFragment && tickets().adapter!!.itemCount == 20 }
    }

    /**
     * Counts a sheet only while it is added, so a dismissed one reads as gone.
     */
    private fun sheet(tag: Class<*>) = fragment.childFragmentManager.fragments.firstOrNull { tag.isInstance(it) && it.isAdded }

    private fun pick(row: Int, sheetClass: Class<*>, position: Int) {
        view(row).performClick()
        waitFor("sheet") { sheet(sheetClass) != null }
        val list = sheet(sheetClass)!!.requireView().findViewById<RecyclerView>(R.id.sheetAddressRecyclerView)
        // Waits until the wanted position has a view holder, so the click lands on a row that
        // exists.
        waitFor("addresses") { list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitFor("sheet dismissed") { sheet(sheetClass) == null }
    }

    @Test
    fun openingShowsTheEmptyFilterAndTheFirstTicketsPage() {
        open()
        val toolbar = view(R.id.toolbar) as Toolbar
        assertTrue(toolbar.navigationIcon != null)
        assertEquals("Hitchhiking", text(R.id.toolbarTitleTextView))
        assertEquals(listOf("Where from", "Where to", "Day", "Time"), listOf(R.id.fragmentHitchhikingFilterOriginTextView,
            R.id.fragmentHitchhikingFilterDestinationTextView, R.id.fragmentHitchhikingFilterDayTextView,
            R.id.fragmentHitchhikingFilterTimeTextView).map { text(it) })
        assertEquals(activity.getColor(R.color.colorHitchhikeGray), (view(R.id.fragmentHitchhikingFilterOriginTextView) as TextView).currentTextColor)
        assertEquals(R.drawable.ic_arrow_right, icon(R.id.fragmentHitchhikingFilterOriginInteractImageView))
        // Lays the list out at a fixed size so that rows exist for the holder lookup.
        tickets().layout(0, 0, 1000, 1000)
        val row = tickets().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("500 RUB", row.findViewById<TextView>(R.id.itemTicketPriceTextView).text.toString())
        // Opening made a single ticket request, with no lastId.
        assertEquals(listOf(null), ticketRequests())
    }

    @Test
    fun addressesArePickedFromTheirSheetsAndCleared() {
        open()
        pick(R.id.fragmentHitchhikingFilterOriginView, AddressSheet::class.java, 0)
        assertEquals("Omsk", text(R.id.fragmentHitchhikingFilterOriginTextView))
        assertEquals(R.drawable.ic_close_gray, icon(R.id.fragmentHitchhikingFilterOriginInteractImageView))
        // The first address sheet asks for page 1.
        assertEquals("1", requestsTo("hitchhike/addresses").single().requestUrl!!.queryParameter("page"))

        pick(R.id.fragmentHitchhikingFilterDestinationView, AddressSheet::class.java, 1)
        assertEquals("Tara", text(R.id.fragmentHitchhikingFilterDestinationTextView))
        // Destination addresses are asked for with the chosen origin's id as pickupLocation.
        assertEquals("1", requestsTo("hitchhike/addresses").last().requestUrl!!.queryParameter("pickupLocation"))

        // Choosing a different origin clears the destination.
        pick(R.id.fragmentHitchhikingFilterOriginView, AddressSheet::class.java, 1)
        assertEquals("Where to", text(R.id.fragmentHitchhikingFilterDestinationTextView))
        // Once the origin is set, its interact icon acts as a clear button; clicking it resets the
        // text and restores the arrow.
        view(R.id.fragmentHitchhikingFilterOriginInteractImageView).performClick()
        idle()
        assertEquals("Where from", text(R.id.fragmentHitchhikingFilterOriginTextView))
        assertEquals(R.drawable.ic_arrow_right, icon(R.id.fragmentHitchhikingFilterOriginInteractImageView))

        // With 25 addresses loaded, scrolling to the end asks for page 2 right after the refresh's
        // page 1.
        responses["hitchhike/addresses"] = (1..25).joinToString(",", "[", "]") { """{"id":$it,"name":"A$it"}""" }
        view(R.id.fragmentHitchhikingFilterOriginView).performClick()
        waitFor("sheet") { sheet(AddressSheet::class.java) != null }
        val list = sheet(AddressSheet::class.java)!!.requireView().findViewById<RecyclerView>(R.id.sheetAddressRecyclerView)
        val before = requestsTo("hitchhike/addresses").size
        // Refreshing through the presenter reloads the open sheet from page 1.
        fragment.presenter.onOriginRefresh()
        waitFor("refreshed") { list.adapter!!.itemCount == 25 }
        list.layout(0, 0, 1000, 1000)
        list.scrollBy(0, 100_000)
        waitFor("next page") { requestsTo("hitchhike/addresses").size == before + 2 }
        assertEquals(listOf("1", "2"), requestsTo("hitchhike/addresses").drop(before).map { it.requestUrl!!.queryParameter("page") })
    }

    @Test
    fun timeAndDayArePickedAndCleared() {
        open()
        view(R.id.fragmentHitchhikingFilterTimeView).performClick()
        waitFor("time sheet") { sheet(TimePickerSheet::class.java) != null }
        val timeSheet = sheet(TimePickerSheet::class.java)!!.requireView()
        // 9:05 on the picker is shown zero-padded as 09:05 once Ready is tapped, and the sheet
        // closes.
        timeSheet.findViewById<TimePicker>(R.id.sheetTimePicker).apply { hour = 9; minute = 5 }
        timeSheet.findViewById<View>(R.id.sheetTimePickerReadyTextView).performClick()
        waitFor("time set") { text(R.id.fragmentHitchhikingFilterTimeTextView) == "09:05" && sheet(TimePickerSheet::class.java) == null }

        view(R.id.fragmentHitchhikingFilterDayView).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(dialog.isShowing)
        // DatePickerDialog months are zero-based, so 0 is the first month. The day field shows the
        // day number and the lower-case weekday name.
        dialog.updateDate(2030, 0, 7)
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        waitFor("day set") { text(R.id.fragmentHitchhikingFilterDayTextView) == "7 monday" }

        // The day and time icons clear their values.
        view(R.id.fragmentHitchhikingFilterDayIconImageView).performClick()
        view(R.id.fragmentHitchhikingFilterTimeIconImageView).performClick()
        idle()
        assertEquals(listOf("Day", "Time"), listOf(text(R.id.fragmentHitchhikingFilterDayTextView), text(R.id.fragmentHitchhikingFilterTimeTextView)))
    }

    @Test
    fun ticketsPageOnScrollAndReloadOnEachChange() {
        open()
        val inserted = ArrayList<Int>()
        // Records where each inserted range starts, to show the next page is appended at position
        // 20 rather than replacing the list.
        tickets().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        tickets().layout(0, 0, 1000, 1000)
        tickets().scrollBy(0, 100_000)
        // The next page continues from lastId 20, the last ticket's id.
        waitFor("next page") { ticketRequests() == listOf(null, "20") && inserted.isNotEmpty() }
        assertEquals(listOf(20), inserted)
        // Changing the origin reloads from the start: a request with no lastId and a list back at
        // 20 rows.
        pick(R.id.fragmentHitchhikingFilterOriginView, AddressSheet::class.java, 0)
        waitFor("reloaded") { ticketRequests().size == 3 && tickets().adapter!!.itemCount == 20 }
        assertEquals(listOf(null, "20", null), ticketRequests())
        // A new time also reloads from the start.
        fragment.presenter.onTimeSelected(8, 0)
        waitFor("reloaded again") { ticketRequests() == listOf(null, "20", null, null) }
    }

    @Test
    fun ticketDetailsOpenOnceAndTheirActionCallsTheDriver() {
        responses["hitchhike/drivers/11/tickets/1"] =
            """{"id":1,"originName":"Omsk","destinationName":"Tara","departureTime":"2030-02-01T07:30:00","price":500.5,""" +
                """"comment":"Two seats","driver":{"firstName":"Ivan","lastName":"Petrov","phone":"+7005"},"car":{"brand":"Kia","model":"Rio"}}"""
        open()
        tickets().layout(0, 0, 1000, 1000)
        // Both taps' answers are in before the sheet closes below: a late one would open it again.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // Two taps on the same row must open only one details sheet.
            tickets().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            tickets().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        waitFor("details") { sheet(TicketDetailsSheet::class.java)?.view != null }
        idle()
        assertEquals(1, fragment.childFragmentManager.fragments.count { it is TicketDetailsSheet })
        // The price keeps two decimals followed by the currency sign, and the driver is shown as a
        // first name plus last initial.
        assertEquals(listOf("Omsk - Tara", "500.50 RUB", "Two seats", "Ivan  P.", "Kia Rio", "01.02.2030 07:30", "Call the driver"),
            texts(sheet(TicketDetailsSheet::class.java)!!.view))

        // The action opens a chooser wrapping a tel: intent for the driver's phone.
        sheet(TicketDetailsSheet::class.java)!!.requireView().findViewById<View>(R.id.sheetTicketActionTextView).performClick()
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("tel:+7005", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        // Ticket 2 belongs to driver 12, and its details reuse ticket 1's JSON with a null
        // comment.
        responses["hitchhike/drivers/12/tickets/2"] = responses["hitchhike/drivers/11/tickets/1"]!!.replace("\"Two seats\"", "null")
        (sheet(TicketDetailsSheet::class.java) as TicketDetailsSheet).dismiss()
        waitFor("details closed") { sheet(TicketDetailsSheet::class.java) == null }
        tickets().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("second details") { sheet(TicketDetailsSheet::class.java)?.view != null }
        // A null comment hides its line, so the texts are the same as before minus the comment.
        assertEquals(listOf("Omsk - Tara", "500.50 RUB", "Ivan  P.", "Kia Rio", "01.02.2030 07:30", "Call the driver"),
            texts(sheet(TicketDetailsSheet::class.java)!!.view))
    }

    @Test
    fun createTicketSendsTheFilterAndHistoryOpensTheClientsTickets() {
        open()
        pick(R.id.fragmentHitchhikingFilterOriginView, AddressSheet::class.java, 0)
        // Only origin and time are set, so the unset destination and day are absent from the
        // posted body.
        fragment.presenter.onTimeSelected(7, 30)
        view(R.id.fragmentHitchhikingFilterCreateTicketTextView).performClick()
        waitFor("order sent") { requestsTo("hitchhike/orders").size == 1 }
        assertEquals("""{"originId":1,"time":"07:30"}""", requestsTo("hitchhike/orders").single().body.readUtf8())

        // The history icon opens the client's tickets, and coming back keeps the chosen origin and
        // time.
        view(R.id.fragmentHitchhikingFilterHistoryImageView).performClick()
        waitFor("client tickets") { activity.texts() == listOf("My hitchhiking tickets") }
        App.component.router().exit()
        waitFor("filter again") { activity.screen() is HitchhikingFilterFragment }
        assertEquals(listOf("Omsk", "07:30"), listOf(text(R.id.fragmentHitchhikingFilterOriginTextView), text(R.id.fragmentHitchhikingFilterTimeTextView)))
        view(R.id.fragmentHitchhikingFilterOriginInteractImageView).performClick()
        idle()
        assertEquals("Where from", text(R.id.fragmentHitchhikingFilterOriginTextView))
        val toolbar = view(R.id.toolbar) as Toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor("left") { activity.texts() == listOf("Where from (map)") }
    }

    @Test
    fun olderScreenShowsItsTitleAndItsBackLeaves() {
        activity = launch().get()
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        val older = OlderHitchhikingFilterFragment()
        // The older fragment is committed straight to the container with a back-stack entry, not
        // through the router.
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, older).addToBackStack("older").commit()
        idle()
        assertEquals("Hitchhiking", older.requireView().findViewById<TextView>(R.id.toolbarTitleTextView).text.toString())
        // Its toolbar background is not a plain ColorDrawable.
        assertTrue(older.requireView().findViewById<View>(R.id.toolbar).background !is ColorDrawable)
        val toolbar = older.requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor("left") { activity.texts() == listOf("Where from (map)") }
    }
}
