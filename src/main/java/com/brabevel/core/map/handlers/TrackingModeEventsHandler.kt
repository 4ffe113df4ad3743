package com.brabevel.core.map.handlers

import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.lang.ref.WeakReference

/**
 * Changes how the map widget follows the user's location: through its tracking-mode control, and
 * when the user looks at another level than their own.
 */
class TrackingModeEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) {
    private val mapWidgetFragmentRef = WeakReference(mapWidgetFragment)
    private var prevTrackingMode: MapTrackingMode? = null

    fun getPrevTrackingMode(): MapTrackingMode? = prevTrackingMode

    fun getCurrentTrackingMode(): MapTrackingMode? =
        mapWidgetFragmentRef.get()?.mapFragment?.getTrackingModeWorker()?.trackingMode

    /**
     * The user looks at another level than the one they are on: the map stops following them.
     */
    fun handleLevelChange() {
        setTrackingMode(MapTrackingMode.NO_TRACKING)
    }

    /**
     * Without location permission the app's settings open, where it can be granted. Otherwise the
     * device's location settings are checked: when they can be fixed, the user is asked to;
     * when they are met, the control goes to the next mode: location, location with rotation, none.
     */
    fun onTrackingModeButtonClicked() {
        val activity = mapWidgetFragmentRef.get()?.activity ?: return
        if (Pointr.getPointr()?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse != true) {
            activity.ptrOpenLocationSettings()
            return
        }
        activity.ptrHandleLocationRequest { resolvable ->
            if (resolvable != null) {
                resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                return@ptrHandleLocationRequest
            }
            setTrackingMode(
                when (getCurrentTrackingMode()) {
                    MapTrackingMode.LOCATION_TRACKING -> MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION
                    MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION -> MapTrackingMode.NO_TRACKING
                    else -> MapTrackingMode.LOCATION_TRACKING
                }
            )
        }
    }

    private fun setTrackingMode(mode: MapTrackingMode) {
        val widget = mapWidgetFragmentRef.get() ?: return
        val worker = widget.mapFragment.getTrackingModeWorker()
        if (worker.trackingMode == mode) return
        Plog.v("Tracking mode: ${worker.trackingMode} -> $mode")
        prevTrackingMode = worker.trackingMode
        worker.trackingMode = mode
        widget.onTrackingModeChanged()
    }

    private companion object {
        const val REQUEST_CHECK_SETTINGS = 7301
    }
}
