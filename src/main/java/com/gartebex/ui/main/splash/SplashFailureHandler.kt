/*
 * Forwards each subscription error to the presenter's error callback.
 */
package com.gartebex.ui.main.splash

class SplashFailureHandler(private val presenter: SplashPresenter) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        presenter.onSubscriptionError(t)
    }
}
