/*
 * Every field has a default, so each class here can be created with no arguments. The first five
 * classes are data classes and compare by value. Order is shortened by
 * AddressMappers.toShortOrderInfo, and OrderAddress is built from a RouteAddress by
 * toOrderAddress.
 */
package com.gartebex.model.network

import java.math.BigDecimal

// Request and response bodies of the order calls, with the fields that the app reads or builds.

data class Order(
    val id: Long = 0,
    val status: String? = null,
    val time: String? = null,
    val car: OrderCar? = null,
    val addresses: List<OrderAddress> = emptyList()
)

data class OrderCar(val info: CarInfo? = null)

/**
 * Only regNum is non-null, with an empty string as its default; the other car details may be
 * absent.
 */
data class CarInfo(
    val regNum: String = "",
    val fullName: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val color: String? = null
)

/**
 * Coordinates may be null, as in RouteAddress; toOrderAddress copies them unchanged and repeats
 * the address as shortAddress.
 */
data class OrderAddress(
    val brand: Brand? = null,
    val address: String = "",
    val shortAddress: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null
)

data class Brand(val name: String? = null)

class OrderInfo(val id: Long = 0, val status: String? = null)

class FinishedOrderInfo(val id: Long = 0, val price: BigDecimal? = null)

class LineInfo(val lines: List<String> = emptyList())

class OrderResult(val id: Long = 0)

class CreateOrderParams(val addresses: List<OrderAddress> = emptyList(), val time: String? = null)

class EstimationParams(val addresses: List<OrderAddress> = emptyList())

class EstimationResponse(val price: BigDecimal? = null)

class OrderCommentsParams(val comment: String? = null)

class OrderOptionsParams(val options: List<Long> = emptyList())

class PaymentMethodEditParams(val paymentType: String? = null)

class SubmissionDetailsParams(val entrance: String? = null)

class RouteUpdateRequest(val addresses: List<OrderAddress> = emptyList())

class ProlongationRequest(val prolongationTime: Int = 0)

/**
 * Coordinates here default to 0.0 rather than null, as they do in NearbyDriver, PickupPoint and
 * ServiceParams.
 */
class NearestDriversParams(val latitude: Double = 0.0, val longitude: Double = 0.0)

class NearbyDriver(val latitude: Double = 0.0, val longitude: Double = 0.0)

class PickupPoint(val name: String? = null, val latitude: Double = 0.0, val longitude: Double = 0.0)

class ChatPath(val path: String? = null)

class ServiceParams(val latitude: Double = 0.0, val longitude: Double = 0.0)

class ServiceInfo(val id: Long = 0, val name: String? = null)

class AddressSuggestion(val address: String = "", val shortAddress: String = "")

/**
 * Every field is optional, and the fields match the ui Feedback model one for one.
 */
class FeedbackRequest(val comment: String? = null, val complaint: List<Long>? = null, val rating: Int? = null)

class FeedbackSuggestionResponse(val id: Long = 0, val text: String? = null)
