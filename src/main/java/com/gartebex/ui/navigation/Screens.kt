/*
 * Defines the router's screens; each getFragment() call builds a new fragment. A few screens
 * return their real fragments. The others go through PlaceholderScreen, which builds a
 * PlaceholderFragment titled with a string resource and carrying the screen's named arguments.
 * ProfileScreen and BonusesRegistrationScreen hand their own fragments to
 * PlaceholderFragment.create, whose type bound requires PlaceholderFragment subclasses.
 */
package com.gartebex.ui.navigation

import androidx.core.os.bundleOf
import com.gartebex.client.veterok.R
import com.gartebex.model.entity.ShortOrderInfo
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.hitchhiking.filterScreen.HitchhikingFilterFragment
import com.gartebex.ui.main.history.HistoryFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.main.splash.SplashFragment
import com.gartebex.ui.main.timePicker.TimePickerFragment

/**
 * Every parameter has a default, so SplashScreen() opens the splash with orderId 0 and a null
 * navigationType.
 */
class SplashScreen(
    private val orderId: Long = 0L,
    private val chatLocation: String = "",
    private val navigationType: String? = null
) : SupportAppScreen() {
    override fun getFragment() = SplashFragment().apply {
        // All three values go into the bundle, including a null navigationType.
        arguments = bundleOf("orderId" to orderId, "chatLocation" to chatLocation, "navigationType" to navigationType)
    }
}

class HistoryScreen : SupportAppScreen() {
    override fun getFragment() = HistoryFragment()
}

class HitchhikingFilterScreen : SupportAppScreen() {
    override fun getFragment() = HitchhikingFilterFragment()
}

class TimePickerScreen : SupportAppScreen() {
    override fun getFragment() = TimePickerFragment()
}

class ProfileScreen : SupportAppScreen() {
    /**
     * ProfileFragment gets the profile title and no arguments.
     */
    override fun getFragment() = PlaceholderFragment.create(ProfileFragment(), R.string.screen_profile)
}

class BonusesRegistrationScreen : SupportAppScreen() {
    override fun getFragment() =
        PlaceholderFragment.create(BonusesRegistrationFragment(), R.string.screen_bonuses_registration)
}

/** Screens of the other parts of the program: their placeholder with their arguments. */
open class PlaceholderScreen(private val title: Int, private vararg val arguments: Pair<String, Any?>) : SupportAppScreen() {
    /**
     * The stored vararg array is spread again into create, so each pair becomes one key of the
     * nested bundle.
     */
    override fun getFragment() = PlaceholderFragment.create(PlaceholderFragment(), title, *arguments)
}

class OrdersListScreen : PlaceholderScreen(R.string.screen_orders_list)

/**
 * For example, OrderCompletionScreen(12, "push") shows the completion title above the lines
 * "orderId: 12" and "source: push".
 */
class OrderCompletionScreen(orderId: Long, source: String) :
    PlaceholderScreen(R.string.screen_order_completion, "orderId" to orderId, "source" to source)

class OrderProcessingScreen(orderId: Long) : PlaceholderScreen(R.string.screen_order_processing, "orderId" to orderId)

class ChatScreen(chatLocation: String, orderId: Long) :
    PlaceholderScreen(R.string.screen_chat, "chatLocation" to chatLocation, "orderId" to orderId)

class DepartureMapScreen : PlaceholderScreen(R.string.screen_departure_map)

class OneScreenOrderCreation : PlaceholderScreen(R.string.screen_one_screen_order_creation)

class BonusesTypeBasicScreen : PlaceholderScreen(R.string.screen_bonuses_basic)

class BonusesTypeVipScreen : PlaceholderScreen(R.string.screen_bonuses_vip)

/**
 * Only the order's id goes into the bundle; the rest of ShortOrderInfo does not.
 */
class HistoryDetailsScreen(shortOrderInfo: ShortOrderInfo) :
    PlaceholderScreen(R.string.screen_history_details, "orderId" to shortOrderInfo.id)

/**
 * Plain data for FailScreen, whose two fields become the "message" and "source" lines.
 */
data class FailScreenData(val source: String, val message: String)

class FailScreen(data: FailScreenData) :
    PlaceholderScreen(R.string.screen_fail, "source" to data.source, "message" to data.message)

class AddressesScreen : PlaceholderScreen(R.string.screen_addresses)

class PaymentMethodsScreen : PlaceholderScreen(R.string.screen_payment_methods)

class SettingsScreen : PlaceholderScreen(R.string.screen_settings)

class AboutAppScreen : PlaceholderScreen(R.string.screen_about_app)

class PromoScreen : PlaceholderScreen(R.string.screen_promo)

class ClientTicketsScreen : PlaceholderScreen(R.string.screen_client_tickets)
