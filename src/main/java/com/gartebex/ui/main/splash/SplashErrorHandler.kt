package com.gartebex.ui.main.splash

/**
 * Passes every error to the presenter along with this handler's fixed showDialog flag.
 */
class SplashErrorHandler(
    private val presenter: SplashPresenter,
    private val showDialog: Boolean
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        presenter.onFallbackError(showDialog, t)
    }
}
