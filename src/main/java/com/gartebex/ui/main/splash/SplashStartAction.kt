/*
 * Reports a successful subscription to the presenter when invoked.
 */
package com.gartebex.ui.main.splash

class SplashStartAction(private val presenter: SplashPresenter) : () -> Unit {
    override fun invoke() {
        presenter.onSubscriptionSuccess()
    }
}
