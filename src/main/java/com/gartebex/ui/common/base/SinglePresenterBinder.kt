package com.gartebex.ui.common.base

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * The binders written in the form of HitchhikingFilterFragment$$PresentersBinder: one "presenter"
 * field, its presenter built from the app's component.
 */
abstract class SinglePresenterBinder<T, P : MvpPresenter<*>>(
    private val type: Class<P>,
    private val assign: (T, P) -> Unit,
    private val provide: () -> P
) : PresenterBinder<T>() {

    override fun getPresenterFields(): MutableList<PresenterField<in T>> =
        arrayListOf(object : PresenterField<T>("presenter", null, type) {
            override fun bind(target: T, presenter: MvpPresenter<*>) = assign(target, type.cast(presenter)!!)
            override fun providePresenter(delegateProvider: T): MvpPresenter<*> = provide()
        })
}
