/*
 * Shows the menu items as text rows in list order; each row shows its item's string resource and
 * runs the item's onClick when tapped.
 */
package com.gartebex.ui.main.slidingMenu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.veterok.R
import com.gartebex.model.entities.MenuItem

/** One row per menu item; a tap runs the item's action. */
class SlidingMenuAdapter(private val items: List<MenuItem>) : RecyclerView.Adapter<SlidingMenuAdapter.ItemViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * The row layout's root must be a TextView for this cast to succeed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_sliding_menu, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.title.setText(item.titleRes)
        // Captures this binding's item, so a recycled row runs the action of the item it now
        // shows.
        holder.title.setOnClickListener { item.onClick() }
    }

    class ItemViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
