/*
 * Models the screens work with. Several are produced by Mappers from network responses, and
 * RouteAddress goes the other way, into an OrderAddress.
 */
package com.gartebex.model.ui

import com.gartebex.model.network.Order
import com.gartebex.model.network.PreInstallationData
import java.math.BigDecimal

data class FirstScreenInfo(val departureMapSelected: Boolean)

/** What the splash loaded: the pre-installation data, the first screen and the client's orders. */
data class PreInstallationResult(
    val preInstallationData: PreInstallationData,
    val departureMapSelected: Boolean,
    val orders: List<Order> = emptyList()
)

/**
 * Coordinates are required here, unlike in RouteAddress, where either one may be null.
 */
data class GeocodedAddress(val address: String, val latitude: Double, val longitude: Double)

/**
 * A map area given by its north-east and south-west corners.
 */
data class MapRectangle(
    val northEastLatitude: Double,
    val northEastLongitude: Double,
    val southWestLatitude: Double,
    val southWestLongitude: Double
)

data class RouteAddress(val address: String, val latitude: Double?, val longitude: Double?)

data class Feedback(val comment: String?, val complaint: List<Long>?, val rating: Int?)

data class FeedbackSuggestion(val id: Long, val text: String)

/**
 * Built from PromoCodeResponse, with zero standing in for a missing value.
 */
data class PromoValue(val value: BigDecimal)

/**
 * Every filter may be null.
 */
data class DriversTicketsParams(
    val driverId: Long?,
    val lastId: Long?,
    val count: Int?,
    val type: String?,
    val status: String?
)
