package com.brabevel.core.util.extensions

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Checks if location services have been enabled, and if not, hands a resolvable exception to the caller.
 *
 * This function uses the settings client of the location services API to perform a settings check.
 * If the location settings are not met and the problem can be resolved by the user, the
 * resulting [ResolvableApiException] is passed to [callBack].
 *
 * @param callBack A callback to handle the result of the location settings check.
 *                 The callback receives a nullable [ResolvableApiException] which, if not null,
 *                 can be used to start a resolution flow (e.g., showing a system dialog to enable location).
 *                 If the location settings are satisfied, it is invoked with `null`.
 *                 If the failure is not resolvable, it is not invoked.
 *
 * Note: The [callBack] will be invoked on the main thread.
 */
internal fun Activity.ptrHandleLocationRequest(callBack: (ResolvableApiException?) -> Unit) {
    // Define the location request parameters
    val locationRequest = LocationRequest.Builder(100000L).setPriority(
        Priority.PRIORITY_HIGH_ACCURACY
    ).build()

    // Build the settings request
    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

    // Check if the location settings are satisfied
    val task = LocationServices.getSettingsClient(this)
        .checkLocationSettings(builder.build())

    // On success, meaning location settings are satisfied (e.g. GPS is ON)
    task.addOnSuccessListener(this) {
        // Location settings are satisfied
        callBack.invoke(null)
    }

    // On failure, if the error is resolvable (user can fix the problem), handle it
    task.addOnFailureListener(this) { exception ->
        if (exception is ResolvableApiException) {
            // Only resolvable failures reach the callback; any other failure is dropped, so the
            // caller gets no answer at all. Both listeners are registered against this activity,
            // so they are removed when it stops and a result arriving after that is never
            // delivered.
            try {
                // Try to resolve the issue by passing the exception to the callback
                callBack.invoke(exception)
            } catch (sendEx: IntentSender.SendIntentException) {
                // A SendIntentException thrown by the callback, for example while it starts the
                // resolution dialog, is only logged; any other exception thrown by the callback
                // propagates.
                Plog.w(sendEx.localizedMessage)
            }
        }
    }
}

/**
 * Opens the app's settings screen in the system settings.
 *
 * It creates an Intent to launch the application details settings page for the current
 * application's package, allowing users to manage permissions and
 * other app-specific settings.
 *
 * The Intent uses [Settings.ACTION_APPLICATION_DETAILS_SETTINGS] and sets the data URI
 * to "package:$packageName" to directly target the current app's settings.
 */
internal fun Activity.ptrOpenLocationSettings() {
    // Create an Intent to open the application's detail settings page
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // Set the data URI to specify this application's package
        data = Uri.fromParts("package", packageName, null)
    }
    // Start the system settings activity to display the app details
    startActivity(intent)
}
