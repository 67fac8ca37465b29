/*
 * Owns a map renderer and keeps it in step with the app's calls. Each setter changes the renderer,
 * then broadcasts the matching event to the MapEventsBus listeners. Camera moves, padding changes
 * and animations all end in sendCameraChanged, which reports both the plain center and the center
 * of the padded area. The screen that observes this fragment's lifecycle drives the renderer's
 * resume and pause, and it is removed from the bus when it is destroyed.
 */
package com.gartebex.map

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.gartebex.map.config.MapMode
import com.gartebex.map.config.events.MapEventsBus
import com.gartebex.map.config.events.MapEventsListener
import com.gartebex.map.config.events.MapType
import com.gartebex.map.model.GeoPoint
import com.gartebex.map.model.MapMarker
import com.gartebex.stubs.maps.MapRendererView

/**
 * The map: keeps its camera, padding and markers, shows them through the renderer and sends its
 * events on MapEventsBus. It follows the lifecycle of the screen that observes it.
 */
class MapsFragment : Fragment(), LifecycleEventObserver {

    val renderer = MapRendererView()

    var mapMode = MapMode.DEFAULT
        private set

    var mapType = MapType.GOOGLE
        private set

    /**
     * onMapLoaded goes out as soon as the view exists, so only listeners registered before this
     * point receive it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        renderer.createView(inflater.context).also { MapEventsBus.send { listener -> listener.onMapLoaded() } }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> renderer.resume()
            Lifecycle.Event.ON_PAUSE -> renderer.pause()
            // Only an owner that is itself a MapEventsListener is removed; other listeners stay
            // registered.
            Lifecycle.Event.ON_DESTROY -> if (source is MapEventsListener) MapEventsBus.unregister(source)
            else -> Unit
        }
    }

    fun setMapMode(mode: MapMode) {
        mapMode = mode
        renderer.gesturesEnabled = mode == MapMode.DEFAULT
    }

    fun setMapType(type: MapType) {
        mapType = type
        renderer.satellite = type == MapType.SATELLITE
        MapEventsBus.send { it.onMapTypeChanged(type) }
    }

    fun moveCameraTo(point: GeoPoint) {
        renderer.camera = point
        sendCameraChanged()
    }

    /** Moves the camera there in steps, reporting each step as a camera move. */
    fun animateCameraTo(point: GeoPoint, steps: Int = 10) {
        // The steps are linear in latitude and longitude and run one after another within this
        // call. With 10 steps from latitude 0 to 10, the camera passes 1.0, 2.0 and so on, and
        // ends exactly on 10.0. With steps of 0 or less, no step runs and the camera stays put,
        // but the camera-changed event still goes out.
        val start = renderer.camera
        (1..steps).forEach { step ->
            val part = step.toDouble() / steps
            renderer.camera = GeoPoint(
                start.latitude + (point.latitude - start.latitude) * part,
                start.longitude + (point.longitude - start.longitude) * part
            )
            MapEventsBus.send { it.onCameraMove() }
        }
        sendCameraChanged()
    }

    fun setZoom(zoom: Double) {
        renderer.zoom = zoom
        MapEventsBus.send { it.onZoomChanged(zoom) }
    }

    fun setMapPadding(bottom: Float) {
        // Padding moves the padded center even though the camera stays where it is, so the
        // camera-changed event is sent again.
        renderer.bottomPadding = bottom
        sendCameraChanged()
    }

    fun addMarker(marker: MapMarker) = renderer.addMarker(marker)

    fun removeMarker(markerId: String) = renderer.removeMarker(markerId)

    /**
     * Only broadcasts the click; the renderer is not touched.
     */
    fun clickMarker(markerId: String) = MapEventsBus.send { it.onMarkerClick(markerId) }

    fun toScreenPoint(point: GeoPoint): Point = renderer.toScreenPoint(point)

    private fun sendCameraChanged() {
        val center = renderer.camera
        val paddedCenter = renderer.fromScreenPoint(renderer.paddedCenter())
        MapEventsBus.send { it.onCameraChanged(center, paddedCenter) }
    }
}
