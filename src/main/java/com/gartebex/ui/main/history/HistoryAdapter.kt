/*
 * Shows a list of past orders, one row per order, and reports a row tap back to the caller with
 * that row's order. The adapter keeps a reference to the list it is given and returns its size and
 * order ids. Each time a row is reused, ItemViewHolder.bind rewrites every part of it: the status
 * icon, the state label, the car block, the extra address rows, the first address and the time.
 * The row's click handler is replaced on each bind, so a tap reports the order that is shown now.
 */
package com.gartebex.ui.main.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.OrderStatus
import com.gartebex.client.veterok.R
import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.utils.HiveUtils

class HistoryAdapter(private val onItemClick: (item: ShortOrderInfo) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is kept by reference, not copied, so when its owner changes it, those changes show
     * up after the next notify call. Until setItems is called, the count is 0.
     */
    private var items: List<ShortOrderInfo>? = null

    fun setItems(historyList: List<ShortOrderInfo>) {
        items = historyList
        // A full refresh is used because the whole list is replaced at once.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * The order id serves as the item id, because the fragment turns on stable ids. If no list has
     * been set, the id is 0L.
     */
    override fun getItemId(position: Int) = items?.get(position)?.id ?: 0L

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // This cast holds because onCreateViewHolder ignores the view type and only ever creates
        // an ItemViewHolder.
        val itemHolder = holder as ItemViewHolder
        items?.let { itemHolder.bind(it[pos]) { item -> onItemClick(item) } }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ItemViewHolder {
        // The parent is passed only for layout params. Passing false leaves attaching the view to
        // RecyclerView.
        val views = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
        return ItemViewHolder(views)
    }


    class ItemViewHolder(private val row: View) : RecyclerView.ViewHolder(row) {

        // True when the points of the order don't all share the first point's name.
        private fun hasDistinctNames(shortOrderInfo: ShortOrderInfo): Boolean {
            if (shortOrderInfo.addresses.size <= 1) return false
            val firstAddress = shortOrderInfo.addresses.first()
            shortOrderInfo.addresses.forEach { if (it.brand?.name != firstAddress.brand?.name) return true }
            return false
        }

        fun bind(shortOrderInfo: ShortOrderInfo, onShortOrderInfo: (item: ShortOrderInfo) -> Unit) {
            // The whole row is clickable. The listener is rebuilt on each bind so it captures the
            // current order.
            HiveUtils.setClickListener(row, shortClickListener(onShortOrderInfo, shortOrderInfo))

            val orderStatus = OrderStatus.of(shortOrderInfo.status)
            val time: String? = shortOrderInfo.time

            row.findViewById<ImageView>(R.id.itemOrderIconImageView).apply {
                // A scheduled time swaps the status image for the clock icon. The status tint is
                // applied in both cases.
                setImageResource(if (time == null || !HiveUtils.isScheduled(time)) orderStatus.imageResource
                else R.drawable.ic_status_time_black48)
                HiveUtils.setTint(this, orderStatus.tintImageId)
            }

            row.findViewById<TextView>(R.id.itemOrderStateTextView).apply {
                val stateText = orderStatus.stateText
                // The label appears only for orders without a time and only when the status
                // defines a text. Otherwise it is hidden, so a reused row does not keep old text.
                if (time == null && stateText != null) {
                    HiveUtils.show(this)
                    text = context.getString(stateText)
                } else {
                    HiveUtils.hideText(this)
                }
            }


            // The car block is made visible only when both the car and its info are present; a
            // reused row hides the previous order's.
            row.findViewById<LinearLayout>(R.id.itemCarContLinearLayout).visibility = View.GONE
            shortOrderInfo.car?.let { driver ->
                driver.info?.let { carInfo ->
                    row.findViewById<LinearLayout>(R.id.itemCarContLinearLayout).run {

                        visibility = View.VISIBLE

                        row.findViewById<TextView>(R.id.itemRegNumTextView).apply {
                            // Put a space wherever digits and letters alternate.
                            val chars = carInfo.regNum.toCharArray()
                            // A space goes in wherever the digit/non-digit kind changes. For
                            // example, "A123BC" becomes "A 123 BC".
                            var builder = StringBuilder("" + chars[0])
                            var fig = Character.isDigit(chars[0])
                            (1 until chars.size).forEach { i ->
                                val isFig = Character.isDigit(chars[i])
                                if (fig xor isFig) builder.append(" ")
                                fig = isFig
                                builder.append(chars[i])
                            }
                            text = builder.toString()
                        }

                        row.findViewById<TextView>(R.id.itemBrandTextView).apply {
                            // Elvis binds more loosely than +, so when fullName is null the text
                            // is brand, a space and model.
                            text = carInfo.fullName ?: carInfo.brand + " " + carInfo.model
                        }

                        row.findViewById<TextView>(R.id.itemColorTextView).apply {
                            text = carInfo.color
                        }
                    }
                }
            }

            row.findViewById<LinearLayout>(R.id.itemOrderContLinearLayout).run {
                // Reused rows still hold the previous order's address views, so the container is
                // cleared before new ones are added.
                this.removeAllViews()
                // Rows start at index 1 because the first address has its own text view. Three
                // addresses give two rows here, and zero or one address gives none.
                shortOrderInfo.addresses.let {
                    (1 until it.size).forEach { i ->
                        val layoutInflater = LayoutInflater.from(this.context)
                        val v = layoutInflater.inflate(R.layout.item_orders_addresses, this, false).apply {
                            findViewById<TextView>(R.id.addressListTextView).apply {
                                // When the points carry different names, the full address is shown
                                // so they can be told apart. Otherwise the short form is used.
                                text = if (hasDistinctNames(shortOrderInfo)) it[i].address else it[i].shortAddress

                                if (text.isBlank()) {
                                    text = context.getString(R.string.point_to_maps)
                                }
                            }
                        }
                        addView(v)
                    }
                }
            }

            // With no addresses, the text is cleared rather than left over from the previous
            // order.
            if (shortOrderInfo.addresses.isNotEmpty()) {
                row.findViewById<TextView>(R.id.itemOrdersOneAddressTextView).apply {
                    val s = if (hasDistinctNames(shortOrderInfo)) shortOrderInfo.addresses.first().address
                    else shortOrderInfo.addresses.first().shortAddress
                    text = if (s.isBlank()) context.getString(R.string.point_to_maps) else s
                }
            } else row.findViewById<TextView>(R.id.itemOrdersOneAddressTextView).text = ""

            if (time != null) {
                row.findViewById<TextView>(R.id.itemTimeTextView).run {
                    HiveUtils.show(this)
                    HiveUtils.formatDateTime(time, context).also {
                        // Only a single leading '0' of the joined two-line text is dropped, so
                        // just the first line can lose its leading zero.
                        text = "${it.first}\n${it.second}".removePrefix("0")
                    }
                }
            } else HiveUtils.hideText(row.findViewById(R.id.itemTimeTextView))
        }

        private fun shortClickListener(
                onAction: (item: ShortOrderInfo) -> Unit,
                shortOrderInfo: ShortOrderInfo
        ): (v: View) -> Unit {
            // The when has only an else branch, so whatever view id comes in, onAction is called
            // with the bound order.
            return { v ->
                when (v.id) {
                    else -> onAction(shortOrderInfo)
                }
            }
        }
    }
}
