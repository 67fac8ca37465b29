/*
 * Implements MainView by recording each call as a BaseViewState command with a tag and a strategy.
 * A "once" command made with no view attached waits for the next view, runs one time and is then
 * dropped. A "single" command keeps only the last call of its tag, for every view that attaches.
 */
package com.gartebex.ui.main

import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class MainViewState : BaseViewState<MainView>(), MainView {
    private val once = OneExecutionStateStrategy::class.java
    private val single = AddToEndSingleTagStrategy::class.java

    override fun showCallDispatcherDialog() = command("showCallDispatcherDialog", once) { it.showCallDispatcherDialog() }
    override fun showCallDispatcherSuccess() = command("showCallDispatcherSuccess", once) { it.showCallDispatcherSuccess() }
    override fun showCallDispatcherError() = command("showCallDispatcherError", once) { it.showCallDispatcherError() }
    override fun dialPhone(inputPhone: String) = command("dialPhone", once) { it.dialPhone(inputPhone) }
    /**
     * moveChatMessageUp and hideChatMessage share the chatMessage tag, so a new view gets only
     * whichever of the two came last.
     */
    override fun moveChatMessageUp() = command("chatMessage", single) { it.moveChatMessageUp() }
    override fun hideChatMessage() = command("chatMessage", single) { it.hideChatMessage() }
    override fun slideChatMessageOut() = command("slideChatMessageOut", once) { it.slideChatMessageOut() }
    override fun slideChatMessageIn() = command("slideChatMessageIn", once) { it.slideChatMessageIn() }
    override fun showGpsUnavailable() = command("showGpsUnavailable", once) { it.showGpsUnavailable() }
    override fun openSlidingMenu() = command("openSlidingMenu", once) { it.openSlidingMenu() }
    override fun setDrawerUnlocked(unlocked: Boolean) = command("setDrawerUnlocked", single) { it.setDrawerUnlocked(unlocked) }
}
