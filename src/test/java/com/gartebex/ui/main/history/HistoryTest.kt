/*
 * Tests the order history screen against a paging backend built into the test. respond() serves
 * orders/history as pages of count items that follow lastId in the history list, and passes every
 * other path to AppTest's default handling. openHistory launches MainActivity, waits for the map
 * screen, navigates to HistoryScreen through the app router and returns the activity with its
 * RecyclerView. pages() reads back the lastId and count of each history request, so tests can
 * check exactly which pages were asked for.
 */
package com.gartebex.ui.main.history

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.App
import com.gartebex.AppTest
import com.gartebex.client.veterok.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.navigation.HistoryScreen
import com.gartebex.ui.navigation.PlaceholderFragment
import com.gartebex.usecase.history.HistoryUseCase
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HistoryTest : AppTest() {

    /**
     * Twenty completed orders with ids 101 to 120. A test may replace the list before opening the
     * screen, because respond reads it on every request.
     */
    private var history = (1..20).map { """{"id":${100 + it},"status":"completed","addresses":[]}""" }

    /** The stand-in for the history call: a page after lastId, count long. */
    override fun respond(path: String, request: RecordedRequest): String? {
        if (path != "orders/history") return super.respond(path, request)
        val lastId = request.requestUrl!!.queryParameter("lastId")?.toInt()
        // Without lastId the page starts at the first item. Otherwise it starts after the entry
        // whose JSON begins with that id, so lastId 115 skips ids 101 to 115. An unknown lastId
        // gives an empty page.
        val after = if (lastId == null) history else history.dropWhile { !it.startsWith("{\"id\":$lastId,") }.drop(1)
        // count is required; with 20 items and count 15, the pages hold 15, then 5, then nothing.
        return after.take(request.requestUrl!!.queryParameter("count")!!.toInt()).joinToString(",", "[", "]")
    }

    private fun openHistory(): Pair<MainActivity, RecyclerView> {
        val activity = launch().get()
        // Waits until launch routing has settled on the map screen before navigating.
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        App.component.router().navigateTo(HistoryScreen())
        waitFor("history") { activity.screen() !is PlaceholderFragment }
        val list = activity.screen()!!.requireView().findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)
        return activity to list
    }

    private fun pages() = requestsTo("orders/history").map { it.requestUrl!!.queryParameter("lastId") to it.requestUrl!!.queryParameter("count") }

    @Test
    fun historyPagesToItsEndOneRequestAtATime() {
        val (activity, list) = openHistory()
        // The first page holds 15 rows, matching the count sent in the query.
        waitFor("first page") { list.adapter!!.itemCount == 15 }
        val presenter = (activity.screen() as HistoryFragment).presenter
        // Two calls in a row produce one request, because the second call is ignored while the
        // first is still loading, so pages() ends with only two entries.
        presenter.loadNextPage()
        presenter.loadNextPage()
        waitFor("second page") { list.adapter!!.itemCount == 20 }
        // The second page continues from the last loaded id, 115.
        assertEquals(listOf(null to "15", "115" to "15"), pages())

        // Scrolling to the end asks for the page after id 120, which is empty.
        list.scrollBy(0, 100_000)
        waitFor("empty page") { pages().size == 3 }
        // Scrolling away and back after an empty page must not ask again, so the request count
        // stays at three.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100)
        idle()
        assertEquals("120" to "15", pages().last())
        assertEquals(3, pages().size)
    }

    @Test
    fun rowsFollowTheFormattingRules() {
        // Three rows, each testing one rule: a created order with one stop, a completed order with
        // a car, and a canceled order with three stops, one of which has a blank address.
        history = listOf(
            """{"id":1,"status":"created","time":"2030-01-15T08:00:00","addresses":[{"brand":{"name":"A"},"address":"Omsk, Mira 1","shortAddress":"Mira 1"}]}""",
            """{"id":2,"status":"completed","car":{"info":{"regNum":"A123BC","brand":"Lada","model":"Vesta","color":"white"}},"addresses":[]}""",
            """{"id":3,"status":"canceled","time":"2020-03-05T09:30:00","addresses":[{"brand":{"name":"A"},"address":"Omsk, Mira 1","shortAddress":"Mira 1"},{"brand":{"name":"B"},"address":" ","shortAddress":"x"},{"brand":{"name":"B"},"address":"Tara, Lenina 2","shortAddress":"Lenina 2"}]}"""
        )
        val (_, list) = openHistory()
        waitFor("rows") { list.childCount == 3 }
        val rows = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Returns null for a view that is not shown, so hidden fields compare as null.
        fun text(row: Int, id: Int) = rows[row].findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }
        // Reports the drawable resource the icon was created from.
        fun icon(row: Int) = shadowOf(rows[row].findViewById<ImageView>(R.id.itemOrderIconImageView).drawable).createdFromResId

        assertEquals(R.drawable.ic_status_time_black48, icon(0))
        // The time is split into a date line and a time line, and the state line is hidden.
        assertEquals(listOf("15.01.2030\n08:00", null, "Mira 1"),
            listOf(text(0, R.id.itemTimeTextView), text(0, R.id.itemOrderStateTextView), text(0, R.id.itemOrdersOneAddressTextView)))
        // The registration number is spaced into groups, brand and model share a line, and the
        // state is hidden.
        assertEquals(listOf("A 123 BC", "Lada Vesta", "white", null),
            listOf(text(1, R.id.itemRegNumTextView), text(1, R.id.itemBrandTextView), text(1, R.id.itemColorTextView),
                text(1, R.id.itemOrderStateTextView)))
        assertEquals(R.drawable.ic_status_canceled, icon(2))
        // The day of month has no leading zero. With several stops, the single-address line shows
        // the first stop's full address rather than its short one.
        assertEquals(listOf("5.03.2020\n09:30", null, "Omsk, Mira 1"),
            listOf(text(2, R.id.itemTimeTextView), text(2, R.id.itemOrderStateTextView), text(2, R.id.itemOrdersOneAddressTextView)))
        assertEquals(false, rows[2].findViewById<View>(R.id.itemCarContLinearLayout).isShown)
        // The remaining stops go to the list below, with the blank address shown as "Point on the
        // map".
        assertEquals(listOf("Point on the map", "Tara, Lenina 2"), texts(rows[2].findViewById(R.id.itemOrderContLinearLayout)))

        // Rebinding holders to other positions checks that views are reset: the first holder, now
        // showing the completed order, hides its time and shows the number, and the second, now
        // showing the canceled order, hides its car block.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holders = (0..1).map { list.findViewHolderForAdapterPosition(it)!! }
        adapter.onBindViewHolder(holders[0], 1)
        adapter.onBindViewHolder(holders[1], 2)
        assertEquals(listOf(null, "A 123 BC", false), listOf(text(0, R.id.itemTimeTextView), text(0, R.id.itemRegNumTextView),
            rows[1].findViewById<View>(R.id.itemCarContLinearLayout).isShown))
    }

    @Test
    fun failedPageOpensTheFailScreenAndBackLeaves() {
        val (activity, list) = openHistory()
        waitFor("first page") { list.adapter!!.itemCount == 15 }
        // A refused path answers HTTP 500, so the next page opens the error screen with
        // historyFragment as its source.
        refused += "orders/history"
        list.scrollBy(0, 100_000)
        waitFor("fail screen") { activity.texts() == listOf("Error", "message: HTTP 500 Server Error\nsource: historyFragment") }
        refused -= "orders/history"
        // Leaving the error screen brings up a new history screen, which loads its first page and
        // then asks again for the page that failed.
        App.component.router().exit()
        waitFor("history again") { activity.screen() is HistoryFragment }
        val again = activity.screen()!!.requireView().findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)
        waitFor("rows again") { again.childCount > 0 }
        again.scrollBy(0, 100_000)
        // 20 rows means both pages are in.
        waitFor("failed page asked again") { again.adapter!!.itemCount == 20 }
        // The toolbar's navigation button is its ImageButton child, and clicking it leaves history
        // for the map screen.
        val toolbar = activity.screen()!!.requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor("left") { activity.texts() == listOf("Where from (map)") }
    }

    @Test
    fun pendingOrderIsRemovedWhenTheListShowsAgain() {
        val (activity, list) = openHistory()
        waitFor("first page") { list.adapter!!.itemCount == 15 }
        val fragment = activity.screen() as HistoryFragment
        // Reads the presenter's private use case by reflection to mark order 103 as pending.
        val useCase = HistoryPresenter::class.java.getDeclaredField("historyUseCase")
            .apply { isAccessible = true }.get(fragment.presenter) as HistoryUseCase
        useCase.pendingItemId = 103

        // Opening the first row, id 101, and then exiting brings the history screen back.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("details") { activity.texts() == listOf("Trip details", "orderId: 101") }
        App.component.router().exit()
        waitFor("history again") { activity.screen() is HistoryFragment }
        // The same fragment instance is reused, so its presenter's items drop from 15 to 14, and
        // pendingItemId is cleared once used.
        waitFor("removed") { fragment.presenter.getHistoryItems().size == 14 }
        assertEquals(null, useCase.pendingItemId)
        assertEquals(false, fragment.presenter.getHistoryItems().any { it.id == 103L })
        // The list on screen agrees with the presenter.
        val shown = (activity.screen() as HistoryFragment).requireView().findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)
        assertEquals(14, shown.adapter!!.itemCount)
    }
}
