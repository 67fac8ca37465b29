/*
 * Test screen that hosts a map child fragment, wires buttons to camera moves and marker actions,
 * and pins a marker view over the map at pixel margins. The map fragment is created along with
 * this fragment, which registers itself for map events and ties the map to its lifecycle.
 * onViewCreated then puts the map into the container and inflates the detached marker view.
 * showMarker re-adds that view at the given margins and hands off to MarkerLayoutListener, which
 * corrects the position after layout through getMarkerView.
 */
package com.gartebex.ui.main.testMap

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.gartebex.client.veterok.R
import com.gartebex.map.MapsFragment
import com.gartebex.map.config.MapMode
import com.gartebex.map.config.events.MapEventsBus
import com.gartebex.map.config.events.MapEventsListener
import com.gartebex.map.config.events.MapType
import com.gartebex.map.model.GeoPoint
import com.gartebex.map.model.MapMarker
import com.gartebex.ui.common.base.BaseFragment
import com.gartebex.utils.AppUtils
import moxy.presenter.InjectPresenter

class TestMapFragment : BaseFragment(), TestMapView, MapEventsListener {

    override val layoutId: Int
        get() = R.layout.fragment_test_map

    @InjectPresenter
    lateinit var presenter: TestMapPresenter

    // Map events go to this fragment; the map follows this fragment's lifecycle
    private val mapFragment = MapsFragment().also {
        MapEventsBus.register(this)
        lifecycle.addObserver(it)
    }

    /**
     * Inflated in onViewCreated and attached to the container only by showMarker; reading it
     * before onViewCreated throws.
     */
    private lateinit var markerView: View

    override fun onMarkerClick(markerId: String) {
    }

    override fun setupMapControls() {

        val markerBitmap = BitmapFactory.decodeResource(resources, R.drawable.car_icon)

        val markerLocation = GeoPoint(54.967779, 73.371165)

        // Built once and shared by all five ClickListeners below.
        val marker = MapMarker(
            "23", markerBitmap, 0.5f, 0.5f,
            markerLocation, 0.0
        )

        mapFragment.setMapMode(MapMode.DEFAULT)

        mapFragment.moveCameraTo(GeoPoint(54.972315, 73.382330))

        requireView().findViewById<Button>(R.id.button).setOnClickListener {
            mapFragment.animateCameraTo(GeoPoint(54.977779, 73.381165))
        }
        // Each ClickListener gets its own index from 0 to 4 and the same marker.
        requireView().findViewById<Button>(R.id.button2).setOnClickListener(ClickListener(0, this, marker))
        requireView().findViewById<Button>(R.id.button3).setOnClickListener(ClickListener(1, this, marker))
        requireView().findViewById<Button>(R.id.button4).setOnClickListener(ClickListener(2, this, marker))
        requireView().findViewById<Button>(R.id.button5).setOnClickListener(ClickListener(3, this, marker))
        requireView().findViewById<Button>(R.id.button6).setOnClickListener(ClickListener(4, this, marker))

        mapFragment.setMapPadding(254f)
    }

    override fun showMarker(leftMargin: Int, topMargin: Int) {
        // Does nothing once the fragment has no context, i.e. after it is detached.
        context?.let {
            // Kept hidden until MarkerLayoutListener has corrected the position, so the
            // uncorrected placement is not shown.
            AppUtils.setVisible(markerView, false)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.leftMargin = leftMargin
            params.topMargin = topMargin
            // Removing first lets the view be added again on repeated calls; adding a view that
            // already has a parent throws.
            requireView().findViewById<FrameLayout>(R.id.testMapFragmentContainer).removeView(markerView)
            requireView().findViewById<FrameLayout>(R.id.testMapFragmentContainer).addView(markerView, params)
            // The final margins depend on the view's measured size, so they are set after the next
            // layout.
            requireView().findViewById<FrameLayout>(R.id.testMapFragmentContainer).viewTreeObserver
                .addOnGlobalLayoutListener(
                    MarkerLayoutListener(
                        params,
                        this,
                        leftMargin,
                        topMargin
                    )
                )
        }
    }

    /**
     * Registers for map events and attaches the map to the lifecycle on every resume.
     */
    override fun onResume() {
        super.onResume()

        MapEventsBus.register(this)
        lifecycle.addObserver(mapFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.beginTransaction()
            .replace(R.id.testMapFragmentContainer, mapFragment)
            .commit()
        mapFragment.setMapType(MapType.GOOGLE)
        // Passing the container supplies its layout params without attaching; showMarker adds the
        // view itself.
        markerView = LayoutInflater.from(requireContext())
            .inflate(
                R.layout.view_simple_pin,
                requireView().findViewById<FrameLayout>(R.id.testMapFragmentContainer),
                false
            )
    }

    /**
     * The map event callbacks below take no action on this screen.
     */
    override fun onMapTypeChanged(newMapType: MapType) {
    }

    override fun onCameraChanged(center: GeoPoint, centerWithCopyrightPadding: GeoPoint) {
    }

    override fun onMapLoaded() {
    }

    override fun onZoomChanged(zoom: Double) {
    }

    override fun onCameraMove() {
    }

    companion object {
        /**
         * Gives MarkerLayoutListener access to the private marker view.
         */
        fun getMarkerView(fragment: TestMapFragment) = fragment.markerView
    }
}
