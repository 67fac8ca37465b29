/*
 * Declares what the sliding menu screen can be told to show: loyalty, client and payment details,
 * show and hide pairs for bonus items, the dispatcher call, hitchhiking and promo, plus menu items
 * and the app version. Its annotations mark each command as keep-latest, except shareText.
 */
package com.gartebex.ui.main.slidingMenu

import com.gartebex.model.entities.ClientInfo
import com.gartebex.model.entities.MenuItem
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.payment.PaymentMethod
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface SlidingMenuView : MvpView {
    fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram)
    fun showClientInfo(clientInfo: ClientInfo)
    fun showPaymentMethod(typePaymentMethod: PaymentMethod)
    fun hideAllBonusItems()
    fun showAllBonusItems()
    fun showCallDispatcher()
    fun hideCallDispatcher()
    fun setBonusTitle(isShareEnable: Boolean)
    fun showMenuItems(menuItems: List<MenuItem>)
    fun showAppVersion(appVersion: String)
    fun showHitchhiking()
    fun hideHitchhiking()
    fun showPromo()
    fun hidePromo()

    /**
     * Marked run-once, so a recreated view does not reopen the share.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun shareText(shareMessage: String)
}
