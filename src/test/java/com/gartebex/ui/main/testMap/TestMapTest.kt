/*
 * Robolectric tests of the test map screen. open() registers a listener on the map event bus,
 * routes to TestMapScreen, and returns the activity, the TestMapFragment and the MapsFragment
 * inside its container. Each listener callback appends a string to events, so tests compare event
 * sequences as plain lists. The map is inspected through its renderer's camera, padding and
 * markers. The fragment's buttons drive camera moves, markers, map type and mode.
 */
package com.gartebex.ui.main.testMap

import android.view.View
import android.widget.FrameLayout
import com.gartebex.App
import com.gartebex.AppTest
import com.gartebex.client.veterok.R
import com.gartebex.map.MapsFragment
import com.gartebex.map.config.MapMode
import com.gartebex.map.config.events.MapEventsBus
import com.gartebex.map.config.events.MapEventsListener
import com.gartebex.map.config.events.MapType
import com.gartebex.map.model.GeoPoint
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.navigation.SettingsScreen
import com.gartebex.ui.navigation.TestMapScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TestMapTest : AppTest() {

    private val events = ArrayList<String>()

    private val listener = object : MapEventsListener {
        override fun onMapLoaded() { events += "loaded" }
        override fun onCameraMove() { events += "move" }
        override fun onCameraChanged(center: GeoPoint, centerWithCopyrightPadding: GeoPoint) { events += "changed $center" }
        override fun onZoomChanged(zoom: Double) { events += "zoom $zoom" }
        override fun onMapTypeChanged(newMapType: MapType) { events += "type $newMapType" }
        override fun onMarkerClick(markerId: String) { events += "marker $markerId" }
    }

    private fun open(): Triple<MainActivity, TestMapFragment, MapsFragment> {
        // Registering before launch catches the loaded and type events fired while the map starts.
        MapEventsBus.register(listener)
        val activity = launch().get()
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        App.component.router().navigateTo(TestMapScreen())
        waitFor("test map") { activity.screen() is TestMapFragment }
        // Pending work is run before the child map fragment is looked up in the container.
        idle()
        val map = (activity.screen() as TestMapFragment).childFragmentManager.findFragmentById(R.id.testMapFragmentContainer) as MapsFragment
        return Triple(activity, activity.screen() as TestMapFragment, map)
    }

    @Test
    fun cameraMovesAndAnimatesWithTheirEvents() {
        val (activity, fragment, map) = open()
        // The starting camera and bottom padding come from the test map screen when it opens.
        assertEquals(GeoPoint(54.972315, 73.382330), map.renderer.camera)
        assertEquals(254f, map.renderer.bottomPadding)
        assertTrue(events.containsAll(listOf("loaded", "type GOOGLE", "changed ${GeoPoint(54.972315, 73.382330)}")))

        events.clear()
        fragment.requireView().findViewById<View>(R.id.button).performClick()
        // The button animates the camera in ten move steps, then reports one change at the new
        // centre.
        assertEquals(List(10) { "move" } + "changed ${GeoPoint(54.977779, 73.381165)}", events)
        assertEquals(GeoPoint(54.977779, 73.381165), map.renderer.camera)

        // A round trip through settings checks that the same MapsFragment is reattached in the
        // recreated container rather than replaced.
        App.component.router().navigateTo(SettingsScreen())
        waitFor("settings") { activity.texts() == listOf("Settings") }
        App.component.router().exit()
        waitFor("test map again") { activity.screen() is TestMapFragment && fragment.view != null }
        idle()
        assertTrue(map.requireView().parent === fragment.requireView().findViewById<View>(R.id.testMapFragmentContainer))
        App.component.router().exit()
        waitFor("left") { activity.texts() == listOf("Where from (map)") }
        // After leaving, no MapsFragment remains in the activity's fragment manager.
        assertTrue(activity.supportFragmentManager.fragments.none { it is MapsFragment })
    }

    @Test
    fun pinSitsWithItsBottomCentreOnThePoint() {
        val (_, fragment, _) = open()
        // The margins put the pin's bottom centre on the point: left is 200 minus half the width
        // and top is 300 minus the height, so a 40x60 pin gives 180 and 240.
        fragment.showMarker(200, 300)
        idle()
        val pin = TestMapFragment.getMarkerView(fragment)
        val params = pin.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(200 - pin.width / 2, 300 - pin.height, View.VISIBLE), listOf(params.leftMargin, params.topMargin, pin.visibility))
        // A zero size would make the margin check pass with no offset, so the pin must have been
        // measured.
        assertTrue(pin.width > 0 && pin.height > 0)
    }

    @Test
    fun markerButtonsDoWhatTheirIndexSelects() {
        val (_, fragment, map) = open()
        // Each click is followed by idle so the map updates before the checks.
        fun press(id: Int) = fragment.requireView().findViewById<View>(id).performClick().also { idle() }

        // The buttons in turn add marker 23, clear the markers, show the pin at a fixed point,
        // switch to satellite, and fix the camera on that point.
        press(R.id.button2)
        assertEquals(setOf("23"), map.renderer.markers.keys)
        press(R.id.button3)
        assertTrue(map.renderer.markers.isEmpty())
        press(R.id.button4)
        val pin = TestMapFragment.getMarkerView(fragment)
        val point = map.toScreenPoint(GeoPoint(54.967779, 73.371165))
        assertEquals(point.x - pin.width / 2, (pin.layoutParams as FrameLayout.LayoutParams).leftMargin)
        press(R.id.button5)
        assertEquals(MapType.SATELLITE, map.mapType)
        press(R.id.button6)
        assertEquals(listOf(MapMode.FIXED, GeoPoint(54.967779, 73.371165)), listOf(map.mapMode, map.renderer.camera))
    }
}
