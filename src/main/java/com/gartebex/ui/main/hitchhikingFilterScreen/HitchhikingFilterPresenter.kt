/*
 * Handles the hitchhiking filter screen; exit tells the Cicerone router to go back from it.
 */
package com.gartebex.ui.main.hitchhikingFilterScreen

import com.gartebex.ui.common.base.BasePresenter
import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import moxy.MvpView

@InjectViewState
class HitchhikingFilterPresenter(private val router: Router) : BasePresenter<MvpView>() {
	
	fun exit(){
		
		router.exit()
		
	}
	
}
