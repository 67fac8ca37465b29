/*
 * Hosts the order history screen. It connects the presenter to a RecyclerView by handing the
 * adapter the presenter's own item list. The presenter then changes that list and calls updateList
 * or removeItem, which pass the change on to the adapter.
 */
package com.gartebex.ui.main.history

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.veterok.R
import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.ui.common.base.BaseFragment
import moxy.presenter.InjectPresenter

class HistoryFragment : BaseFragment(), HistoryView {
    @InjectPresenter
    lateinit var presenter: HistoryPresenter

    /**
     * The adapter is built at construction, so the init block below can configure it before any
     * RecyclerView observes it.
     */
    private val adapter: HistoryAdapter = HistoryAdapter(::openDetails)

    override val layoutId = R.layout.fragment_history

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar) {
            presenter.goBack()
        }

        val fragmentHistoryRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)

        // This is the presenter's live list, not a copy, so later page loads and removals show up
        // without calling setItems again.
        adapter.setItems(presenter.getHistoryItems())
        fragmentHistoryRecyclerView.adapter = adapter
        fragmentHistoryRecyclerView.setHasFixedSize(true)
        fragmentHistoryRecyclerView.addOnScrollListener(HistoryScrollListener(this))
    }

    override fun updateList() = adapter.notifyDataSetChanged()
    override fun removeItem(position: Int) = adapter.notifyItemRemoved(position)
    private fun openDetails(shortOrderInfo: ShortOrderInfo) = presenter.openDetails(shortOrderInfo)

    init {
        // Stable ids can only be set while the adapter has no registered observers, which is why
        // this runs before the adapter is attached.
        adapter.setHasStableIds(true)
    }
}
