/*
 * Fills a ticket details sheet whose fields may be set before its view exists. Each setter stores
 * its text by view id and, if the view is there, shows it at once. onViewCreated applies every
 * stored text. The caller sets the opening flag, and onStart clears it.
 */
package com.gartebex.ui.main.shared.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gartebex.client.veterok.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A driver's ticket in full, with the action that calls the driver. */
class TicketDetailsSheet : BottomSheetDialogFragment() {

    /**
     * Maps view id to text; an entry lasts until it is replaced, so a reopened sheet shows the
     * last values.
     */
    private val texts = HashMap<Int, String>()
    private var photo: String? = null
    private var opening = false
    /**
     * A no-op until a listener is set, so until then a tap on the action does nothing.
     */
    private var actionListener: () -> Unit = {}

    fun setOnActionListener(listener: () -> Unit) {
        actionListener = listener
    }

    fun setRoute(route: String) = setText(R.id.sheetTicketRouteTextView, route)

    fun setPrice(price: String) = setText(R.id.sheetTicketPriceTextView, price)

    fun setComment(comment: String) = setText(R.id.sheetTicketCommentTextView, comment)

    fun setDate(date: String) = setText(R.id.sheetTicketDateTextView, date)

    fun setDriverInfo(driverName: String, car: String, photo: String?) {
        setText(R.id.sheetTicketDriverTextView, driverName)
        setText(R.id.sheetTicketCarTextView, car)
        this.photo = photo
    }

    /** True from show() until the sheet has started. */
    fun isOpening() = opening

    fun setOpening(opening: Boolean) {
        this.opening = opening
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_ticket_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Catches up the texts that were set while the sheet had no view.
        texts.forEach { (id, text) -> view.findViewById<TextView>(id).text = text }
        view.findViewById<TextView>(R.id.sheetTicketActionTextView).setOnClickListener { actionListener() }
    }

    override fun onStart() {
        super.onStart()
        opening = false
    }

    /**
     * Stores the text first, so it is not lost when the view is null.
     */
    private fun setText(id: Int, text: String) {
        texts[id] = text
        view?.findViewById<TextView>(id)?.text = text
    }
}
