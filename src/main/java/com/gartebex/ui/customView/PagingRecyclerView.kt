package com.gartebex.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that asks its listener for the next page when it is scrolled near its end; one
 * page at a time, until finishLoading() says that page has come.
 */
class PagingRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface PagingListener {
        fun onScrollPage(page: Int)
        fun onLoadPage(page: Int)
    }

    private var pagingListener: PagingListener? = null
    private var page = 0
    private var loading = false

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun setPagingListener(listener: PagingListener) {
        pagingListener = listener
    }

    fun finishLoading() {
        loading = false
    }

    /** Starts again from the first page. */
    fun resetPaging() {
        page = 0
        loading = false
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val last = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        pagingListener?.onScrollPage(page)
        if (!loading && dy > 0 && last >= (adapter?.itemCount ?: 0) - LOAD_AHEAD) loadNextPage()
    }

    fun loadNextPage() {
        loading = true
        page++
        pagingListener?.onLoadPage(page)
    }

    companion object {
        private const val LOAD_AHEAD = 3
    }
}
