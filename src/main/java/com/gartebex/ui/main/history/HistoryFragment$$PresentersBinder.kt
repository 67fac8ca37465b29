/*
 * Gives the history fragment its presenter: the factory takes it from
 * App.component.historyPresenter() and the setter stores it in the fragment's presenter field.
 */
package com.gartebex.ui.main.history

import com.gartebex.App
import com.gartebex.ui.common.base.SinglePresenterBinder

class `HistoryFragment$$PresentersBinder` : SinglePresenterBinder<HistoryFragment, HistoryPresenter>(
    HistoryPresenter::class.java, { target, presenter -> target.presenter = presenter }, { App.component.historyPresenter() }
)
