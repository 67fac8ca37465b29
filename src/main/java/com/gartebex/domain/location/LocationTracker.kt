/*
 * Listens for GPS fixes for MainActivity and turns each one into a geocoding lookup. The raw
 * Location is posted on the bus only after its lookup succeeds. start checks permission, then the
 * GPS provider, and only then registers for updates at most every ten seconds. pause unregisters,
 * and stop also disposes lookups still running. Lookups run on the io scheduler and report on the
 * main thread, where an IOException is shown to the user and every error is logged.
 */
package com.gartebex.domain.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.gartebex.bus.RxBusCommon
import com.gartebex.client.veterok.R
import com.gartebex.domain.usecases.LocationUseCase
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.splash.SplashFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException

/**
 * Follows the device's location while the activity is in front, and hands each location to
 * LocationUseCase.
 */
class LocationTracker(
    private val permissionUseCase: PermissionUseCase,
    private val locationUseCase: LocationUseCase,
    private val rxBusCommon: RxBusCommon,
    private val activity: MainActivity
) : LocationListener {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val disposables = CompositeDisposable()

    @SuppressLint("MissingPermission")
    fun start() {
        // With permission missing, it at most asks (outside the splash) and returns. Nothing
        // registers until start runs again after the grant.
        if (permissionUseCase.isPermissionCheckNeeded()) {
            // Until the splash has gone it asks for the permission itself: two requests at once
            // would answer each other with empty results.
            val screen = activity.supportFragmentManager.findFragmentById(R.id.main_container)
            if (screen != null && screen !is SplashFragment) {
                permissionUseCase.requestLocationPermission(activity, LOCATION_PERMISSION_REQUEST)
            }
            return
        }
        // A disabled GPS provider ends here after telling the activity; no other provider is
        // tried.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.showGpsUnavailable()
            return
        }
        // minDistance 0 means a fix comes even without movement, at most one per UPDATE_INTERVAL
        // milliseconds.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0f, this)
    }

    /**
     * Leaves disposables alone, so a lookup already in flight can still post its location.
     */
    fun pause() = locationManager.removeUpdates(this)

    fun stop() {
        pause()
        disposables.clear()
    }

    /**
     * Each fix adds its own lookup to disposables, and only stop clears them.
     */
    override fun onLocationChanged(location: Location) {
        disposables.add(
            locationUseCase.onLocationChanged(location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rxBusCommon.send(location) }, {
                    if (it is IOException) activity.showGeocodingUnavailable()
                    Timber.e(it)
                })
        )
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    companion object {
        /**
         * The request code passed with the permission request; a permission result carrying 1001
         * answers this tracker's request.
         */
        const val LOCATION_PERMISSION_REQUEST = 1001
        private const val UPDATE_INTERVAL = 10_000L
    }
}
