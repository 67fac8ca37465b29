/*
 * Fills the sliding menu on first attach and turns its taps into navigation, a shared text or a
 * bus event. The client info, payment method, the two fixed menu items and the app version are
 * shown at once. The hitchhiking row follows the server's status. The bonus, promo, dispatcher and
 * loyalty parts appear only for an authorized client. The loyalty programme loaded there is kept,
 * and onReferralClick chooses its screen from it.
 */
package com.gartebex.ui.main.slidingMenu

import android.content.Context
import com.gartebex.LoyaltyType
import com.gartebex.bus.CallDispatcherEvent
import com.gartebex.bus.RxBusCommon
import com.gartebex.client.veterok.R
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.domain.usecases.LoyaltyProgramUseCase
import com.gartebex.domain.usecases.ProfileUseCase
import com.gartebex.model.entities.MenuItem
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.payment.PaymentMethod
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AboutAppScreen
import com.gartebex.ui.navigation.AddressesScreen
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.BonusesTypeBasicScreen
import com.gartebex.ui.navigation.BonusesTypeVipScreen
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.HistoryScreen
import com.gartebex.ui.navigation.HitchhikingFilterScreen
import com.gartebex.ui.navigation.OrdersListScreen
import com.gartebex.ui.navigation.PaymentMethodsScreen
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.navigation.PromoScreen
import com.gartebex.ui.navigation.SettingsScreen
import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import timber.log.Timber

@InjectViewState
class SlidingMenuPresenter(
    private val router: Router,
    private val context: Context,
    private val profileUseCase: ProfileUseCase,
    private val loyaltyProgramUseCase: LoyaltyProgramUseCase,
    private val preferences: PreferencesDataSource,
    private val repository: GarteBexRepository,
    private val rxBusCommon: RxBusCommon
) : BasePresenter<SlidingMenuView>() {

    /**
     * Null until the programme loads, and still null if loading fails, so onReferralClick does
     * nothing in that case.
     */
    private var loyaltyProgram: LoyaltyProgram? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showClientInfo(profileUseCase.getClientInfo())
        viewState.showPaymentMethod(PaymentMethod.fromType(preferences.getPaymentType()))
        viewState.showMenuItems(listOf(
            MenuItem(R.string.sliding_menu_new_order) { router.navigateTo(DepartureMapScreen()) },
            MenuItem(R.string.sliding_menu_orders) { router.navigateTo(OrdersListScreen()) }
        ))
        // versionName comes from the package manager's record for this app's own package.
        viewState.showAppVersion(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        // Runs whether or not the client is authorized; on error the failure is only logged, and
        // neither show nor hide is called.
        subscribeSingle(repository.getHitchhikeStatus(),
            { if (it.enabled) viewState.showHitchhiking() else viewState.hideHitchhiking() }, Timber::e)
        // An unauthorized client gets no bonus items, and the early return also skips the promo,
        // dispatcher and loyalty steps.
        if (!profileUseCase.isAuthorized()) {
            viewState.hideAllBonusItems()
            return
        }
        viewState.showAllBonusItems()
        val data = preferences.getPreInstallationData()
        // A missing pre-installation record counts as false, so both promo and the dispatcher call
        // are hidden.
        if (data?.promoEnabled == true) viewState.showPromo() else viewState.hidePromo()
        if (data?.callDispatcherEnabled == true) viewState.showCallDispatcher() else viewState.hideCallDispatcher()
        subscribeSingle(loyaltyProgramUseCase.getLoyaltyProgram(), {
            loyaltyProgram = it
            viewState.showLoyaltyProgram(it)
        }, {
            Timber.e(it)
            viewState.setBonusTitle(true)
        })
    }

    fun onNameClick() = router.navigateTo(ProfileScreen())

    fun onAddressClick() = router.navigateTo(AddressesScreen())

    fun onHistoryClick() = router.navigateTo(HistoryScreen())

    fun onPayPreferClick() = router.navigateTo(PaymentMethodsScreen())

    fun onHitchhikingClick() = router.navigateTo(HitchhikingFilterScreen())

    /** A programme that invites friends shares the invitation; the others open their bonus screen. */
    fun onReferralClick() {
        val program = loyaltyProgram ?: return
        // A null type, or any value that fromValue maps to something other than these three, falls
        // to the share branch. That branch uses an empty code when referralCode is null.
        when (program.type?.let { LoyaltyType.fromValue(it) }) {
            LoyaltyType.BASIC -> router.navigateTo(BonusesTypeBasicScreen())
            LoyaltyType.VIP -> router.navigateTo(BonusesTypeVipScreen())
            LoyaltyType.REGISTRATION -> router.navigateTo(BonusesRegistrationScreen())
            else -> viewState.shareText(context.getString(R.string.invite_text, program.referralCode ?: ""))
        }
    }

    /**
     * Only posts the event on the shared bus; the presenter takes no other step.
     */
    fun onCallDispatcherClick() = rxBusCommon.send(CallDispatcherEvent())

    fun onSettingsClick() = router.navigateTo(SettingsScreen())

    fun onAboutAppClick() = router.navigateTo(AboutAppScreen())

    fun onPromoClick() = router.navigateTo(PromoScreen())
}
