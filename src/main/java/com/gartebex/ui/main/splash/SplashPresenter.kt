/*
 * Decides which screen the app opens after launch. It first fetches orders, first-screen info,
 * session and pre-installation data on the io thread, retrying every 10 seconds after a failure.
 * It then picks a root navigation chain from the authorization state, the cached orders and the
 * navigationType received through setNavigationArgs. onFirstViewAttach either starts loading or
 * asks the view to handle permissions, which later calls loadScreens. A ReloadEvent on the bus
 * restarts the whole sequence. For authorized users it also sends the Firebase token once and
 * unlocks the drawer.
 */
package com.gartebex.ui.main.splash

import com.gartebex.LoyaltyType
import com.gartebex.client.veterok.R
import com.gartebex.bus.ReloadEvent
import com.gartebex.bus.RxBusCommon
import com.gartebex.domain.usecases.FirebaseUseCase
import com.gartebex.domain.usecases.LoyaltyProgramUseCase
import com.gartebex.domain.usecases.OrderProcessingUseCase
import com.gartebex.domain.usecases.ProfileUseCase
import com.gartebex.domain.usecases.ServiceUseCase
import com.gartebex.domain.usecases.AppSettingsUseCase
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.utils.HiveUtils
import com.gartebex.model.AddressMappers
import com.gartebex.model.ui.FirstScreenInfo
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.ui.PreInstallationResult
import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.BonusesTypeBasicScreen
import com.gartebex.ui.navigation.BonusesTypeVipScreen
import com.gartebex.ui.navigation.ChatScreen
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.OneScreenOrderCreation
import com.gartebex.ui.navigation.OrderCompletionScreen
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.OrdersListScreen
import com.gartebex.ui.navigation.SupportAppScreen
import com.github.terrakok.cicerone.Router
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SplashPresenter(
        private val router: Router,
        private val serviceUseCase: ServiceUseCase,
        private val appSettingsUseCase: AppSettingsUseCase,
        private val orderProcessingUseCase: OrderProcessingUseCase,
        private val permissionUseCase: PermissionUseCase,
        private val firebaseUseCase: FirebaseUseCase,
        private val profileUseCase: ProfileUseCase,
        private val loyaltyProgramUseCase: LoyaltyProgramUseCase,
        private val rxBusCommon: RxBusCommon
) : BasePresenter<SplashView>() {

    /**
     * Navigation arguments from the fragment. onScreensLoaded overwrites navigationType for
     * guests, and for authorized users who have orders.
     */
    private var orderId: Long? = null
    private var chatLocation: String? = null
    private var navigationType: String? = null
    /**
     * Set from the first getOrders call in loadScreens and read by getDefaultScreen. It stays at
     * its previous value, or null, if that request fails.
     */
    private var orders: List<ShortOrderInfo>? = null
    private var bonusType: LoyaltyType? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Every ReloadEvent starts a new loading chain, regardless of any chain still running.
        subscribeToEvent(rxBusCommon, ReloadEvent::class.java) { loadScreens() }

        // When a check is needed, the view requests permissions and calls loadScreens itself once
        // they are resolved.
        if (permissionUseCase.isPermissionCheckNeeded())
            viewState.openMainScreen()
        else loadScreens()
    }

    // Builds the signal stream that drives resubscription of the failed loading request.
    private object TimeoutMapper : Function<Flowable<Throwable>, Publisher<*>> {
        /**
         * Each error is re-emitted 10 seconds later. retryWhen then resubscribes the whole chain,
         * so every failure retries after a 10 s pause.
         */
        override fun apply(errors: Flowable<Throwable>): Publisher<*> {
            return errors.delay(10L, TimeUnit.SECONDS)
        }
    }

    fun loadScreens() {
        // The chain begins with showLoading on the main thread, so each retry shows loading and
        // replaces the sliding menu again.
        val screensLoading: Single<PreInstallationResult> = Single.fromCallable { viewState.showLoading() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap {
                    orderProcessingUseCase.getOrders()
                }.flatMap {
                    // A side effect: the cached orders outlive this chain and feed
                    // getDefaultScreen.
                    orders = it.map { order -> AddressMappers.toShortOrderInfo(order) }
                    serviceUseCase.getFirstScreenInfo()
                }.onErrorReturnItem(FirstScreenInfo(true))
                .flatMap {
                    // A failure in showLoading, getOrders or getFirstScreenInfo becomes
                    // FirstScreenInfo(true) and loading continues. Only failures from
                    // loadPreInstallation onward reach doOnError and the retry.
                    loadPreInstallation(it.departureMapSelected)
                }.map {
                    serviceUseCase.savePreInstallationData(it.preInstallationData)
                    it
                }.observeOn(AndroidSchedulers.mainThread())
        // Each failed attempt shows an error message through ErrorConsumer before the retry waits.
        // The subscribe error consumer is reached only if the retry signal stream itself fails.
        val disposable = screensLoading.doOnError(ErrorConsumer(this))
                .retryWhen(TimeoutMapper)
                .subscribe(Consumer { result -> this.onScreensLoaded(result) }, ErrorConsumer(this))
        compositeDisposable.add(disposable)
    }

    fun setNavigationArgs(orderId: Long, chatLocation: String, navigationType: String?) {
        // An order id of 0 means that no order was passed
        this.orderId = if (orderId == 0L) null else orderId
        this.chatLocation = chatLocation
        this.navigationType = navigationType
    }

    private fun loadPreInstallation(departureMapSelected: Boolean): Single<PreInstallationResult> {
        // Both requests must succeed or the zip fails. The session info value is discarded and
        // only its success matters.
        val preInstallation = Single.zip(
                serviceUseCase.getSessionInfo(),
                serviceUseCase.getPreInstallationData(),
                BiFunction { _, preInstallationData ->
                    serviceUseCase.savePreInstallationData(preInstallationData)
                    PreInstallationResult(preInstallationData, departureMapSelected)
                })
        return preInstallation.flatMap { result ->
            appSettingsUseCase.setOneScreenOrderCreation(!result.departureMapSelected)
            // Authorized users get a fresh getOrders result combined by PreInstallationMapper.
            // Guests get the zip result unchanged.
            if (profileUseCase.isAuthorized()) orderProcessingUseCase.getOrders().map(PreInstallationMapper(result)) else Single.just(result)
        }
    }

    private fun onScreensLoaded(result: PreInstallationResult) {
        if (profileUseCase.isAuthorized()) {
            // Sending happens only while the token is not recorded as sent. Failures are handled
            // by SplashFailureHandler and do not block navigation.
            if (!firebaseUseCase.isTokenSent()) {
                subscribeCompletable(firebaseUseCase.sendToken(), SplashStartAction(this), SplashFailureHandler(this))
            }
            viewState.unlockDrawer()
            // Example: authorized, navigationType null, two orders in the result; the type becomes
            // openOrderList and OrdersListScreen becomes the root. An explicit type such as
            // openChat is kept.
            if (result.orders.isNotEmpty() && (navigationType == "openDefault" || navigationType == null)) {
                navigationType = "openOrderList"
            }
        } else navigationType = "openDefault"
        val isDepartureMapSelectedScreen = result.departureMapSelected
        when (navigationType) {
            "openOrderList" -> router.newRootChain(OrdersListScreen())
            "openOrderCompleted" -> {
                val id = if (orderId == null) 0L else orderId!!
                val screen = OrderCompletionScreen(id, "targetingNavigation")
                router.newRootChain(screen)

            }
            "openBonusScreen" -> {
                // This branch is asynchronous. hideLoading below runs before the loyalty program
                // arrives, and a failed request falls back through SplashErrorHandler with the
                // departure-map flag.
                subscribeSingle(
                        loyaltyProgramUseCase.getLoyaltyProgram(),
                        { navigateToBonusScreen(isDepartureMapSelectedScreen, it) },
                        SplashErrorHandler(this, isDepartureMapSelectedScreen)
                )
            }
            "openChat" -> {
                val id = if (orderId == null) 0L else orderId!!
                val location = if (chatLocation == null) "" else chatLocation!!
                // Builds a three-screen back stack: the order list, then the order, then its chat.
                // A missing id becomes 0 and a missing location becomes "".
                router.newRootChain(OrdersListScreen(), OrderProcessingScreen(id), ChatScreen(location, id)
                )
            }
            "openOrder" -> {
                val id = if (orderId == null) 0L else orderId!!
                // The order opens on top of the default screen, so going back leaves it for that
                // screen.
                router.newRootChain(getDefaultScreen(isDepartureMapSelectedScreen), OrderProcessingScreen(id))
            }
            else -> navigateDefault(isDepartureMapSelectedScreen)
        }
        // Runs for every branch once navigation has been started.
        viewState.hideLoading()
    }

    private fun navigateToBonusScreen(defaultScreenSelected: Boolean, loyaltyProgram: LoyaltyProgram) {
        val bonusTypeString = loyaltyProgram.type
        // A null type becomes UNDEFINE. UNDEFINE and other unmatched types yield no screen, and
        // then default navigation is used, as when the request fails.
        bonusType =
                if (bonusTypeString == null) LoyaltyType.UNDEFINE else LoyaltyType.fromValue(bonusTypeString)
        val screen = when (bonusType) {
            LoyaltyType.BASIC -> BonusesTypeBasicScreen()
            LoyaltyType.VIP -> BonusesTypeVipScreen()
            LoyaltyType.REGISTRATION -> BonusesRegistrationScreen()
            else -> null
        }
        if (screen != null) {
            // The bonus screen is stacked over the default screen, which back navigation returns
            // to.
            router.newRootChain(getDefaultScreen(defaultScreenSelected), screen)
        } else navigateDefault(defaultScreenSelected)
    }

    private fun showLoadError(e: Throwable) {
        // Network errors get the connection-check message and any other error gets the generic
        // one. Both cases are logged.
        if (HiveUtils.isNetworkError(e))
            viewState.showMessage(R.string.fail_screen_please_check_connection)
        else
            viewState.showMessage(R.string.fail_screen_something_went_wrong)
        Timber.e(e)
    }

    /**
     * Logs the error and opens the default single root screen, ignoring any orders.
     */
    fun onFallbackError(departureMapSelected: Boolean, e: Throwable) {
        Timber.e(e)
        navigateDefault(departureMapSelected)
    }

    fun onSubscriptionSuccess() {
        // Recording the token as sent stops onScreensLoaded from sending it on later loads.
        firebaseUseCase.setTokenSent(true)
    }

    fun onSubscriptionError(throwable: Throwable) {
        // Recording the token as unsent lets the next authorized load try again.
        firebaseUseCase.setTokenSent(false)
        Timber.e(throwable)
    }

    /**
     * Serves both as the per-attempt doOnError handler and as the terminal error handler in
     * loadScreens.
     */
    private class ErrorConsumer(private val presenter: SplashPresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.showLoadError(e)
        }
    }

    private fun getDefaultScreen(defaultScreenSelected: Boolean): SupportAppScreen {
        // It uses the cached orders, not the result. Example: no orders and the flag true gives
        // DepartureMapScreen; no orders and the flag false gives OneScreenOrderCreation; any order
        // gives OrdersListScreen.
        return if (orders.isNullOrEmpty()) {
            if (defaultScreenSelected) {
                DepartureMapScreen()
            } else OneScreenOrderCreation()
        } else OrdersListScreen()
    }

    private fun navigateDefault(defaultScreenSelected: Boolean) {
        // Unlike getDefaultScreen, this never opens the order list: it sets one root chosen only
        // by the flag.
        if (defaultScreenSelected) {
            router.newRootScreen(
                    DepartureMapScreen()
            )
        } else router.newRootScreen(OneScreenOrderCreation())
    }
}
