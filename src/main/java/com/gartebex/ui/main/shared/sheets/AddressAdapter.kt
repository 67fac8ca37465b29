/*
 * Lists addresses as single text rows and reports the tapped one through onSelect. The caller
 * fills items directly and must notify the adapter itself.
 */
package com.gartebex.ui.main.shared.sheets

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.veterok.R
import com.gartebex.data.entities.HitchhikeAddress

class AddressAdapter(val items: ArrayList<HitchhikeAddress>, private val onSelect: (HitchhikeAddress) -> Unit) :
    RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * The row layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AddressViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = items[position]
        holder.name.text = address.name
        // Binds this row's address, so a recycled row reports the address it now shows.
        holder.name.setOnClickListener { onSelect(address) }
    }

    class AddressViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
