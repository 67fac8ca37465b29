package com.gartebex.ui.main.hitchhikingFilterScreen

import com.gartebex.ui.common.base.BasePresenter
import m.a.a.f_2
import moxy.InjectViewState
import moxy.MvpView

@InjectViewState
class HitchhikingFilterPresenter(private val router: f_2) : BasePresenter<MvpView>() {
	
	/**
	 * Called from the fragment's toolbar back button.
	 */
	fun exit(){
		
		router.d()
		
	}
	
}
