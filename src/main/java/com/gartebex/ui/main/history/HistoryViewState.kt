/*
 * Wraps the history view's two calls as commands under SkipStrategy, so each reaches only the
 * views attached at that moment and none is replayed to a view that attaches later.
 */
package com.gartebex.ui.main.history

import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.SkipStrategy

class HistoryViewState : BaseViewState<HistoryView>(), HistoryView {
    override fun updateList() = command("updateList", SkipStrategy::class.java) { it.updateList() }
    override fun removeItem(index: Int) = command("removeItem", SkipStrategy::class.java) { it.removeItem(index) }
}
