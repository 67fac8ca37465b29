package com.gartebex.ui.common.base

import com.gartebex.bus.RxBusCommon
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import moxy.MvpPresenter
import moxy.MvpView

/**
 * Runs requests on the io scheduler and delivers their results on the main thread; the results
 * for the view are disposed with the presenter.
 */
abstract class BasePresenter<V : MvpView> : MvpPresenter<V>() {

    val compositeDisposable = CompositeDisposable()

    fun <T> subscribe(single: Single<T>?, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        single ?: return
        compositeDisposable.add(
            single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
        )
    }

    fun <T> subscribeSingle(single: Single<T>?, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        subscribe(single, onSuccess, onError)

    /** An action sent to the server runs to its end even when the presenter goes first. */
    fun subscribeCompletable(completable: Completable, onComplete: () -> Unit, onError: (Throwable) -> Unit) {
        completable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onComplete, onError)
    }

    fun <T> subscribeToEvent(bus: RxBusCommon, eventClass: Class<T>, onEvent: (T) -> Unit) {
        compositeDisposable.add(
            bus.toObservable(eventClass).observeOn(AndroidSchedulers.mainThread()).subscribe(onEvent)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
