/*
 * Defines the map's listener callbacks and a process-wide bus that passes each event to the
 * listeners registered on it.
 */
package com.gartebex.map.config.events

import com.gartebex.map.model.GeoPoint

enum class MapType { GOOGLE, SATELLITE }

interface MapEventsListener {
    fun onMapLoaded()
    fun onCameraMove()
    fun onCameraChanged(center: GeoPoint, centerWithCopyrightPadding: GeoPoint)
    fun onZoomChanged(zoom: Double)
    fun onMapTypeChanged(newMapType: MapType)
    fun onMarkerClick(markerId: String)
}

/** Hands the map's events to every registered listener. */
object MapEventsBus {

    /**
     * A set kept in registration order, so registering the same listener twice leaves one entry.
     */
    private val listeners = LinkedHashSet<MapEventsListener>()

    fun register(listener: MapEventsListener) {
        listeners.add(listener)
    }

    fun unregister(listener: MapEventsListener) {
        listeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener may unregister while an event is being delivered.
     */
    fun send(event: (MapEventsListener) -> Unit) = listeners.toList().forEach(event)
}
