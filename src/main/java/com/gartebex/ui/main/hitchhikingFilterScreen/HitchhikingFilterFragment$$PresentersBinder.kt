/*
 * Tells Moxy how to attach a HitchhikingFilterPresenter to a HitchhikingFilterFragment.
 * getPresenterFields returns a single field binding, which builds the presenter from the app
 * component's router and writes it into the fragment's presenter property.
 */
package com.gartebex.ui.main.hitchhikingFilterScreen

import com.gartebex.App
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** @see HitchhikingFilterPresenter */
class `HitchhikingFilterFragment$$PresentersBinder` :
	PresenterBinder<HitchhikingFilterFragment>()
{
	
	override fun getPresenterFields(): MutableList<PresenterField<in HitchhikingFilterFragment>>
	{
		var list = ArrayList<PresenterField<in HitchhikingFilterFragment>>(1)
		list.add(PresenterFieldBinding())
		return list
	}
	
	inner class PresenterFieldBinding(
	) : PresenterField<HitchhikingFilterFragment>(
		"presenter",
		null,
		HitchhikingFilterPresenter::class.java
	) {
		
		
		override fun bind(target: HitchhikingFilterFragment, presenter: MvpPresenter<*>) {
			// The cast holds because providePresenter below is the only place this field's
			// presenter is built, and it always builds a HitchhikingFilterPresenter.
			target.presenter = presenter as HitchhikingFilterPresenter
		}
		
		override fun providePresenter(delegateProvider: HitchhikingFilterFragment): MvpPresenter<*> {
			return HitchhikingFilterPresenter(App.component.router())
		}
		
	}
}
