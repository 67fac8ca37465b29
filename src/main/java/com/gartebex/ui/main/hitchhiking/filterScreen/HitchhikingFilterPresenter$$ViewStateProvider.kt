/*
 * Supplies a new HitchhikingFilterViewState each time Moxy asks for the hitchhiking filter
 * presenter's view state.
 */
package com.gartebex.ui.main.hitchhiking.filterScreen

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HitchhikingFilterPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = HitchhikingFilterViewState()
}
