/*
 * Supplies a new SlidingMenuViewState each time Moxy asks for the sliding menu presenter's view
 * state.
 */
package com.gartebex.ui.main.slidingMenu

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SlidingMenuPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SlidingMenuViewState()
}
