package com.gartebex.ui.main.shared.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartebex.client.veterok.R
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.ui.customView.PagingRecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A titled sheet that lists addresses page by page; pulling it down loads them anew. */
class AddressSheet : BottomSheetDialogFragment() {

    private lateinit var adapter: AddressAdapter
    private lateinit var pagingListener: PagingRecyclerView.PagingListener
    private var refreshListener: SwipeRefreshLayout.OnRefreshListener? = null
    @StringRes
    private var titleRes = 0

    fun setAdapter(adapter: AddressAdapter, pagingListener: PagingRecyclerView.PagingListener) {
        this.adapter = adapter
        this.pagingListener = pagingListener
    }

    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        refreshListener = listener
    }

    fun setTitleRes(@StringRes titleRes: Int) {
        this.titleRes = titleRes
    }

    fun addAddresses(addresses: List<HitchhikeAddress>) {
        adapter.items.addAll(addresses)
    }

    /** Empties the list; an open sheet loads it again from its first page. */
    fun clearAddresses() {
        adapter.items.clear()
        view?.findViewById<PagingRecyclerView>(R.id.sheetAddressRecyclerView)?.run { resetPaging(); loadNextPage() }
    }

    /** Shows the list as it now stands and ends the loading of its page. */
    fun refresh() {
        adapter.notifyDataSetChanged()
        view?.findViewById<SwipeRefreshLayout>(R.id.sheetAddressSwipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<PagingRecyclerView>(R.id.sheetAddressRecyclerView)?.finishLoading()
    }

    /** Closes the sheet if it is open; the screen calls it whether or not it is. */
    override fun dismiss() {
        if (isAdded) super.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sheetAddressTitleTextView).setText(titleRes)
        view.findViewById<SwipeRefreshLayout>(R.id.sheetAddressSwipeRefreshLayout).setOnRefreshListener(refreshListener)
        view.findViewById<PagingRecyclerView>(R.id.sheetAddressRecyclerView).apply {
            adapter = this@AddressSheet.adapter
            setPagingListener(pagingListener)
            if (this@AddressSheet.adapter.items.isEmpty()) loadNextPage()
        }
    }
}
