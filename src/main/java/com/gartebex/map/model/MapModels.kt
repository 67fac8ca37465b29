package com.gartebex.map.model

import android.graphics.Bitmap

data class GeoPoint(val latitude: Double, val longitude: Double)

/** A bitmap on the map; the anchor (0..1 of its size) sits on the location. */
data class MapMarker(
    val id: String,
    val bitmap: Bitmap,
    val anchorX: Float,
    val anchorY: Float,
    val location: GeoPoint,
    val rotation: Double
)
