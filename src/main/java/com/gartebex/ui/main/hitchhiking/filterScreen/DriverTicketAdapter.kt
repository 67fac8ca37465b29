/*
 * Shows the drivers' short tickets as rows and reports a tapped ticket through onClick. The caller
 * owns items and fills it directly. Only setCurrency tells the adapter that something changed, so
 * adding to items needs its own notify call.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.veterok.R
import com.gartebex.data.entities.ShortTicket
import com.gartebex.extensions.formatDate
import com.gartebex.extensions.formatPrice

/** The drivers' tickets: route, departure and price in the currency set. */
class DriverTicketAdapter(val items: ArrayList<ShortTicket>, private val onClick: (ShortTicket) -> Unit) :
    RecyclerView.Adapter<DriverTicketAdapter.TicketViewHolder>() {

    /**
     * Empty until setCurrency runs, so until then prices show without a sign.
     */
    private var currency = ""

    fun setCurrency(currency: String) {
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TicketViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_driver_ticket, parent, false))

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        val ticket = items[position]
        holder.itemView.findViewById<TextView>(R.id.itemTicketRouteTextView).text =
            "${ticket.originName} - ${ticket.destinationName}"
        holder.itemView.findViewById<TextView>(R.id.itemTicketDateTextView).text =
            ticket.departureTime.formatDate(holder.itemView.context)
        // The sign follows the formatted price directly, with no space between them.
        holder.itemView.findViewById<TextView>(R.id.itemTicketPriceTextView).text = "${ticket.price.formatPrice()}$currency"
        // The listener captures this binding's ticket, so a recycled holder reports the ticket it
        // was last bound to.
        holder.itemView.setOnClickListener { onClick(ticket) }
    }

    class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
