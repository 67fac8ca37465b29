package com.gartebex.ui.main.history

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page once the list is scrolled to within a few rows of its end. */
class HistoryScrollListener(private val fragment: HistoryFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - LOAD_AHEAD) {
            fragment.presenter.loadNextPage()
        }
    }

    companion object {
        private const val LOAD_AHEAD = 3
    }
}
