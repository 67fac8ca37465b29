/*
 * Checks and requests the fine and coarse location permissions as one pair. Callers check
 * isPermissionCheckNeeded first and, when it is true, request both from an activity.
 */
package com.gartebex.domain.usecases.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUseCase(private val context: Context) {

    /** True while the app has not been granted the location permissions. */
    fun isPermissionCheckNeeded() = locationPermissions.any {
        // A single missing grant is enough: with only coarse location granted, the result is still
        // true.
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    fun requestLocationPermission(activity: Activity, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, locationPermissions, requestCode)

    companion object {
        val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
