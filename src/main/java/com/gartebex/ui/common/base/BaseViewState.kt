package com.gartebex.ui.common.base

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.StateStrategy

/**
 * The view states written in the form of SplashViewState: each call is recorded as a command under
 * its strategy, then applied to every attached view. All commands share one class, so the view states
 * give "single" commands Moxy's tag strategy: each replaces only the earlier command of its tag.
 */
abstract class BaseViewState<V : MvpView> : MvpViewState<V>() {

    protected fun command(tag: String, strategy: Class<out StateStrategy>, action: (V) -> Unit) {
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(view: V) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(action)
        viewCommands.afterApply(command)
    }
}
