/*
 * Every field here has a default, so each class can be built with no arguments, and Kotlin gives
 * it a no-argument constructor on the JVM. Nullable fields come out null when unset, and lists
 * default to empty.
 */
package com.gartebex.model.network

import java.math.BigDecimal

// Bodies of the registration, loyalty, payment and service calls.

class PhoneRegistrationRequest(
    val defaultDeviceType: String? = null,
    val phone: String? = null,
    val deviceToken: String? = null
)

class PhoneRegistrationResponse(val port: Long = 0)

class RegistrationResult(val token: String? = null)

class ReferralRequest(val referralCode: String = "")

class FcmTokenRequest(val token: String = "")

data class LoyaltyProgram(
    val type: String? = null,
    val balance: BigDecimal? = null,
    val referralCode: String? = null
)

class LoyaltyDayStat(val day: String? = null, val amount: BigDecimal? = null)

/**
 * toLoyaltyDayStatList copies this list into a new ArrayList; an absent list gives an empty one.
 */
class LoyaltyDayStatsResponse(val days: List<LoyaltyDayStat> = emptyList())

class LoyaltyTransaction(val id: Long = 0, val amount: BigDecimal? = null)

class LoyaltyTransactionsResponse(val transactions: List<LoyaltyTransaction> = emptyList())

class Bonuses(val balance: BigDecimal? = null)

class PromoCodeRequest(val code: String = "")

/**
 * PromoCodeResponse.toUiModel turns a null value into zero, and the account balance below is
 * handled the same way.
 */
class PromoCodeResponse(val value: BigDecimal? = null)

class PaymentMethodResponse(val id: Long = 0, val type: String? = null, val title: String? = null)

class PersonalAccountResponse(val balance: BigDecimal? = null)

class AddCreditCardRequest(val returnUrl: String? = null)

class CreditCard(val id: Long = 0, val url: String? = null)

class Country(val code: String? = null, val name: String? = null)

/**
 * Unlike the other flags here, this one defaults to true, and toUiModel passes it on unchanged.
 */
class FirstScreenInfoResponse(val departureMapSelected: Boolean = true)

class SessionInfo(val clientId: Long? = null, val phone: String? = null)

data class PreInstallationData(
    val currencySign: String? = null,
    val callDispatcherEnabled: Boolean = false,
    val promoEnabled: Boolean = false
)
