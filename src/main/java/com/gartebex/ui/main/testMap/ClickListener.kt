package com.gartebex.ui.main.testMap

import android.view.View
import com.gartebex.client.veterok.R
import com.gartebex.map.MapsFragment
import com.gartebex.map.config.MapMode
import com.gartebex.map.config.events.MapType
import com.gartebex.map.model.MapMarker

/**
 * The test map's marker buttons: 0 puts the marker on the map, 1 takes it off, 2 drops the pin on
 * it, 3 switches the map type, 4 fixes the camera on it.
 */
class ClickListener(
    private val index: Int,
    private val fragment: TestMapFragment,
    private val marker: MapMarker
) : View.OnClickListener {

    override fun onClick(v: View) {
        val map = fragment.childFragmentManager.findFragmentById(R.id.testMapFragmentContainer) as MapsFragment
        when (index) {
            0 -> map.addMarker(marker)
            1 -> map.removeMarker(marker.id)
            2 -> map.toScreenPoint(marker.location).let { fragment.showMarker(it.x, it.y) }
            3 -> map.setMapType(if (map.mapType == MapType.GOOGLE) MapType.SATELLITE else MapType.GOOGLE)
            4 -> {
                map.setMapMode(MapMode.FIXED)
                map.animateCameraTo(marker.location)
            }
        }
    }
}
