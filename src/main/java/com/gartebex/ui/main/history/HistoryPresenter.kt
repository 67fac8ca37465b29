/*
 * Loads order history in pages and keeps the items in one list that the view's adapter shares.
 * loadNextPage uses the last loaded id as the cursor and asks for 15 orders after a 250 ms delay.
 * isLoading blocks overlapping requests, and an empty page sets isListEnd, which stops further
 * loads. When a view attaches, an order id waiting in HistoryUseCase is removed from the list, and
 * the view is told its position.
 */
package com.gartebex.ui.main.history

import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.FailScreen
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.HistoryDetailsScreen
import com.gartebex.usecase.history.HistoryUseCase
import com.gartebex.utils.HiveUtils
import moxy.InjectViewState
import com.github.terrakok.cicerone.Router
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

@InjectViewState
class HistoryPresenter(private val router: Router,
                       private val historyUseCase: HistoryUseCase)
    : BasePresenter<HistoryView>() {

    /**
     * Pages are appended here and items are removed in place. The adapter reads this same object.
     */
    private val historyItems: MutableList<ShortOrderInfo> = arrayListOf()

    private var isListEnd = false
    private var isLoading = false

    private fun showError(e: Throwable) {
        Timber.e(e)
        isLoading = false
        FailScreenData("historyFragment", message = HiveUtils.errorMessage(e)).run { router.navigateTo(FailScreen(this)) }
    }

    private fun onHistoryLoaded(list: List<ShortOrderInfo>) {
        // An empty page marks the end. Without it, every later call would fetch again with the
        // same cursor.
        if (list.isEmpty()) {
            isListEnd = true
            return
        }
        historyItems.addAll(list)
        viewState.updateList()
        isLoading = false
    }

    private fun removeItemById(id: Long) {
        Single.fromCallable {
            // The list is scanned on the io scheduler, but removeAt and the notify call both run
            // on the main thread.
            getHistoryItems().indexOfFirst {
                it.id == id
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ itemPosition ->
                if (itemPosition > -1) {
                    // The index is only used when the id was found, since indexOfFirst returns -1
                    // for a miss.
                    getHistoryItems().removeAt(itemPosition)
                    viewState.removeItem(itemPosition)
                }
            }, { Timber.e(it) }).also { compositeDisposable.add(it) }
    }

    override fun attachView(view: HistoryView?) {
        super.attachView(view)
        historyUseCase.pendingItemId?.also { id ->
            removeItemById(id)
            // Clearing the id after scheduling the removal stops the next attach from removing it
            // again.
            historyUseCase.pendingItemId = null
        }
    }

    fun getHistoryItems(): MutableList<ShortOrderInfo> = historyItems

    fun loadNextPage() {
        if (isLoading || isListEnd) return
        isLoading = true

        subscribe(
            historyUseCase.fetchPage(
                historyItems.lastOrNull()?.id, 15
            )?.delay(250, TimeUnit.MILLISECONDS),
            this::onHistoryLoaded, ::showError
        )
    }

    fun openDetails(shortOrderInfo: ShortOrderInfo) {
        router.navigateTo(HistoryDetailsScreen(shortOrderInfo))
    }

    fun goBack() {
        router.exit()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The first page is requested once, when the first view attaches, rather than on every
        // reattach.
        loadNextPage()
    }
}
