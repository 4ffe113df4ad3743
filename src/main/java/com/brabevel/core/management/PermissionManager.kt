/*
 * Reads location and Bluetooth grants from the context at call time, so each getter reflects the
 * current state. It also stores three ask-or-not flags that start true and change only through
 * their setters.
 */
package com.brabevel.core.management

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Answers which of the permissions the SDK uses the app holds, and keeps whether the SDK should
 * ask for them.
 */
class PermissionManager internal constructor(private val context: Context) {

    /**
     * True with either fine or coarse location; background location is not checked, so a
     * while-in-use grant is enough.
     */
    val hasLocationPermissionAlwaysOrWhileInUse: Boolean
        get() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Before Android 12 the Bluetooth permissions are granted at install.
     */
    val hasBluetoothPermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (isGranted(Manifest.permission.BLUETOOTH_SCAN) && isGranted(Manifest.permission.BLUETOOTH_CONNECT))

    /**
     * The public setter functions below write these flags; the property setters are private.
     */
    var shouldRequestLocationPermissionForWhileInUse = true
        private set
    var shouldRequestBluetoothPermission = true
        private set
    var shouldRequestLocationPermissionForAlways = true
        private set

    fun setShouldRequestLocationPermissionForWhileInUse(shouldRequest: Boolean) {
        shouldRequestLocationPermissionForWhileInUse = shouldRequest
    }

    fun setShouldRequestBluetoothPermission(shouldRequest: Boolean) {
        shouldRequestBluetoothPermission = shouldRequest
    }

    fun setShouldRequestLocationPermissionForAlways(shouldRequest: Boolean) {
        shouldRequestLocationPermissionForAlways = shouldRequest
    }

    /**
     * Pointr passes the application context, so these checks do not depend on an activity.
     */
    private fun isGranted(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
