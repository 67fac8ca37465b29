package com.gartebex.ui.main.splash

/**
 * Passes every error to the presenter along with this handler's fixed departure map flag.
 */
class SplashErrorHandler(
    private val presenter: SplashPresenter,
    private val departureMapSelected: Boolean
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        presenter.onFallbackError(departureMapSelected, t)
    }
}
