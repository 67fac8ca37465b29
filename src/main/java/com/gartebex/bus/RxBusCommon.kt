package com.gartebex.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: every event sent goes to the subscribers of its class.
 */
class RxBusCommon {

    private val events = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = events.onNext(event)

    fun <T> toObservable(eventClass: Class<T>): Observable<T> = events.ofType(eventClass)
}
