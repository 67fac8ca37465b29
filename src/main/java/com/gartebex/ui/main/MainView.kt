/*
 * Commands that the main presenter sends to the activity. By default each one runs once on an
 * attached view, while the chat-message position and the drawer lock are kept for views that
 * attach later.
 */
package com.gartebex.ui.main

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(OneExecutionStateStrategy::class)
interface MainView : MvpView {

    fun showCallDispatcherDialog()

    fun showCallDispatcherSuccess()

    fun showCallDispatcherError()

    fun dialPhone(inputPhone: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun moveChatMessageUp()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun hideChatMessage()

    fun slideChatMessageOut()

    fun slideChatMessageIn()

    fun showGpsUnavailable()

    fun openSlidingMenu()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setDrawerUnlocked(unlocked: Boolean)
}
