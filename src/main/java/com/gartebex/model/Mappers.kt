/*
 * Extension functions that turn network responses and geocoder results into the app's domain and
 * UI models, and turn a route address into an order address for requests. Absent values become
 * defaults along the way: empty strings for text and zero for amounts.
 */
package com.gartebex.model

import android.location.Address
import com.gartebex.model.domain.PaymentMethod
import com.gartebex.model.domain.PersonalAccount
import com.gartebex.model.network.FeedbackSuggestionResponse
import com.gartebex.model.network.FirstScreenInfoResponse
import com.gartebex.model.network.LoyaltyDayStat
import com.gartebex.model.network.LoyaltyDayStatsResponse
import com.gartebex.model.network.LoyaltyTransaction
import com.gartebex.model.network.LoyaltyTransactionsResponse
import com.gartebex.model.network.OrderAddress
import com.gartebex.model.network.PaymentMethodResponse
import com.gartebex.model.network.PersonalAccountResponse
import com.gartebex.model.network.PromoCodeResponse
import com.gartebex.model.ui.FeedbackSuggestion
import com.gartebex.model.ui.FirstScreenInfo
import com.gartebex.model.ui.GeocodedAddress
import com.gartebex.model.ui.PromoValue
import com.gartebex.model.ui.RouteAddress
import java.math.BigDecimal

/** The address lines of a geocoder result, or the label when it has none. */
fun Address.toGeocodedAddress(label: String) = GeocodedAddress(
    (0..maxAddressLineIndex).joinToString(", ") { getAddressLine(it) }.ifBlank { label },
    latitude,
    longitude
)

/**
 * Returns a new ArrayList, so changes to it leave the response's own list alone.
 */
fun LoyaltyDayStatsResponse.toLoyaltyDayStatList(): ArrayList<LoyaltyDayStat> = ArrayList(days)

fun LoyaltyTransactionsResponse.toLoyaltyTransactionList(): ArrayList<LoyaltyTransaction> = ArrayList(transactions)

/**
 * shortAddress also gets the full address; the brand stays null, and null coordinates pass through
 * unchanged.
 */
fun RouteAddress.toOrderAddress() = OrderAddress(
    address = address,
    shortAddress = address,
    latitude = latitude,
    longitude = longitude
)

fun List<PaymentMethodResponse>.toPaymentMethod() = map { PaymentMethod(it.id, it.type ?: "", it.title ?: "") }

fun PersonalAccountResponse.toPersonalAccount() = PersonalAccount(balance ?: BigDecimal.ZERO)

fun PromoCodeResponse.toUiModel() = PromoValue(value ?: BigDecimal.ZERO)

fun FeedbackSuggestionResponse.toUiModel() = FeedbackSuggestion(id, text ?: "")

/**
 * The flag passes through as it is, and FirstScreenInfoResponse defaults it to true.
 */
fun FirstScreenInfoResponse.toUiModel() = FirstScreenInfo(departureMapSelected)
