/*
 * Declares the history screen's view commands for Moxy. By default a command is kept and replayed,
 * but list refreshes are skipped.
 */
package com.gartebex.ui.main.history

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface HistoryView : MvpView {
    /**
     * SkipStrategy drops these commands when no view is attached, so a recreated view reads the
     * list directly instead.
     */
    @StateStrategyType(SkipStrategy::class)
    fun updateList()

    @StateStrategyType(SkipStrategy::class)
    fun removeItem(index: Int)
}
