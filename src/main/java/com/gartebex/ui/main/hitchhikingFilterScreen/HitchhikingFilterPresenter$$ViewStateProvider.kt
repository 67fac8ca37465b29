/*
 * Gives Moxy a new HitchhikingFilterViewState each time the presenter's view state is requested.
 */
package com.gartebex.ui.main.hitchhikingFilterScreen

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HitchhikingFilterPresenter$$ViewStateProvider` : ViewStateProvider()
{
	override fun getViewState(): MvpViewState<out MvpView>
	{
		return HitchhikingFilterViewState()
	}
}
