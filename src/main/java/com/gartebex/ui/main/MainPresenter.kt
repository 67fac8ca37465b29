/*
 * Every open method replaces the whole navigation stack with a SplashScreen that carries the order
 * id, the last chat location and one of the companion's navigation-type strings. chatLocation and
 * chatMessageShown are state shared between the chat-message calls and the splash routes.
 */
package com.gartebex.ui.main

import com.gartebex.bus.CallDispatcherEvent
import com.gartebex.bus.RxBusCommon
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.domain.usecases.ProfileUseCase
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.SplashScreen
import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import timber.log.Timber

/**
 * Hands the launch intent's target to the splash, which routes once its data is loaded, and runs
 * the call-dispatcher request.
 */
@InjectViewState
class MainPresenter(
    private val router: Router,
    private val repository: GarteBexRepository,
    private val profileUseCase: ProfileUseCase,
    private val rxBusCommon: RxBusCommon
) : BasePresenter<MainView>() {

    /**
     * Stays empty until the first chat request; after that, every splash screen carries the last
     * location received, whatever its navigation type.
     */
    private var chatLocation = ""
    private var chatMessageShown = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The subscription is disposed with the presenter; each CallDispatcherEvent opens the
        // dialog once.
        subscribeToEvent(rxBusCommon, CallDispatcherEvent::class.java) { viewState.showCallDispatcherDialog() }
    }

    fun openCompletedOrder(orderId: Long) = openSplash(orderId, OPEN_ORDER_COMPLETED)

    fun openOrder(orderId: Long) = openSplash(orderId, OPEN_ORDER)

    fun openOrderBonuses(orderId: Long) = openSplash(orderId, OPEN_BONUS_SCREEN)

    /** A request while another one is shown slides in over it. */
    fun showChatJoinRequest(orderId: Long, location: String?) {
        chatLocation = location ?: ""
        // The first request moves the message up. The flag stays set until closeChatMessage clears
        // it.
        if (chatMessageShown) viewState.slideChatMessageIn() else viewState.moveChatMessageUp()
        chatMessageShown = true
    }

    fun openChat(orderId: Long) = openSplash(orderId, OPEN_CHAT)

    /**
     * No order is involved, so the id is 0.
     */
    fun openDefaultScreen() = openSplash(0L, OPEN_DEFAULT)

    fun closeChatMessage() {
        chatMessageShown = false
        viewState.hideChatMessage()
    }

    fun callDispatcher() {
        // Runs through subscribeCompletable, so it is not disposed with the presenter; success and
        // failure each reach the view once.
        subscribeCompletable(repository.findDispatcherCall(profileUseCase.getClientPhone()),
            { viewState.showCallDispatcherSuccess() },
            {
                Timber.e(it)
                viewState.showCallDispatcherError()
            })
    }

    private fun openSplash(orderId: Long, navigationType: String) =
        router.newRootScreen(SplashScreen(orderId, chatLocation, navigationType))

    companion object {
        const val OPEN_ORDER_COMPLETED = "openOrderCompleted"
        const val OPEN_ORDER = "openOrder"
        const val OPEN_BONUS_SCREEN = "openBonusScreen"
        const val OPEN_CHAT = "openChat"
        const val OPEN_DEFAULT = "openDefault"
    }
}
