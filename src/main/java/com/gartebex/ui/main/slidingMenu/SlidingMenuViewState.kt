/*
 * Records each sliding menu command by passing it to BaseViewState.command with a tag and a Moxy
 * strategy class. A show call and its matching hide call share one tag, so under
 * AddToEndSingleTagStrategy only the later of the two stays queued for a view that attaches later.
 * Every other tag keeps only its own latest call.
 */
package com.gartebex.ui.main.slidingMenu

import com.gartebex.model.entities.ClientInfo
import com.gartebex.model.entities.MenuItem
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.payment.PaymentMethod
import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SlidingMenuViewState : BaseViewState<SlidingMenuView>(), SlidingMenuView {
    /**
     * The strategy for every command here except shareText.
     */
    private val single = AddToEndSingleTagStrategy::class.java

    override fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram) = command("loyaltyProgram", single) { it.showLoyaltyProgram(loyaltyProgram) }
    override fun showClientInfo(clientInfo: ClientInfo) = command("clientInfo", single) { it.showClientInfo(clientInfo) }
    override fun showPaymentMethod(typePaymentMethod: PaymentMethod) = command("paymentMethod", single) { it.showPaymentMethod(typePaymentMethod) }
    /**
     * Calling hideAllBonusItems and then showAllBonusItems leaves only the show queued, because
     * both use the tag "bonusItems".
     */
    override fun hideAllBonusItems() = command("bonusItems", single) { it.hideAllBonusItems() }
    override fun showAllBonusItems() = command("bonusItems", single) { it.showAllBonusItems() }
    override fun showCallDispatcher() = command("callDispatcher", single) { it.showCallDispatcher() }
    override fun hideCallDispatcher() = command("callDispatcher", single) { it.hideCallDispatcher() }
    override fun setBonusTitle(isShareEnable: Boolean) = command("bonusTitle", single) { it.setBonusTitle(isShareEnable) }
    override fun showMenuItems(menuItems: List<MenuItem>) = command("menuItems", single) { it.showMenuItems(menuItems) }
    override fun showAppVersion(appVersion: String) = command("appVersion", single) { it.showAppVersion(appVersion) }
    override fun showHitchhiking() = command("hitchhiking", single) { it.showHitchhiking() }
    override fun hideHitchhiking() = command("hitchhiking", single) { it.hideHitchhiking() }
    override fun showPromo() = command("promo", single) { it.showPromo() }
    override fun hidePromo() = command("promo", single) { it.hidePromo() }
    /**
     * One-off: the share reaches only the view attached now and is not kept for replay.
     */
    override fun shareText(shareMessage: String) = command("shareText", OneExecutionStateStrategy::class.java) { it.shareText(shareMessage) }
}
