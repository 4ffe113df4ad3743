package com.brabevel

import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import java.lang.ref.WeakReference
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap

/**
 * Moves the camera of the map shown: the map of the [PTRMapFragment] whose map became ready last.
 * Each move runs on the main thread and ends there with its callback: null once the camera got
 * there, an error when there is no map or nothing to show, or when another move cancelled it.
 */
object CameraController {
    private const val DEFAULT_PADDING_DP = 48
    private const val LOCATION_ZOOM = 19.0
    private const val STANDARD_DURATION_MS = 500
    private const val FLY_OVER_DURATION_MS = 2500

    private val executor = PointrExecutor(CameraController::class.java.name)

    @Volatile
    private var mapFragmentRef = WeakReference<PTRMapFragment>(null)

    internal fun setMapFragment(fragment: PTRMapFragment) {
        mapFragmentRef = WeakReference(fragment)
    }

    internal fun clearMapFragment(fragment: PTRMapFragment) {
        if (mapFragmentRef.get() === fragment) mapFragmentRef = WeakReference(null)
    }

    /**
     * Shows the whole box, with a padding in pixels on its south and west sides and another on its
     * north and east sides; a negative padding is the default one.
     */
    fun focusOnBoundingBox(
        boundingBox: BoundingBox?,
        animationType: PTRMapAnimationType,
        passedSWPadding: Double,
        passedENPadding: Double,
        callback: (PTRBaseError?) -> Unit
    ) {
        if (boundingBox == null) {
            Plog.w("No bounding box to focus on")
            executor.runOnUiThread { callback(PTRBaseError(cause = ErrorCause.MaplibreCameraError)) }
            return
        }
        val sw = padding(passedSWPadding)
        val en = padding(passedENPadding)
        val bounds = LatLngBounds.from(
            boundingBox.northEast.lat, boundingBox.northEast.lon, boundingBox.southWest.lat, boundingBox.southWest.lon
        )
        move(CameraUpdateFactory.newLatLngBounds(bounds, sw, en, en, sw), animationType, callback)
    }

    /**
     * Centres the location at the zoom of a location, keeping the bearing.
     */
    fun focusOnLocation(lat: Double, lon: Double, animate: Boolean, callback: (PTRBaseError?) -> Unit) =
        centreOn(lat, lon, null, animate, callback)

    /**
     * Centres the location at the zoom of a location, turned to the bearing in degrees.
     */
    fun focusOnLocationWithBearing(
        lat: Double, lon: Double, bearing: Double, animate: Boolean, callback: (PTRBaseError?) -> Unit
    ) = centreOn(lat, lon, bearing, animate, callback)

    private fun centreOn(
        lat: Double, lon: Double, bearing: Double?, animate: Boolean, callback: (PTRBaseError?) -> Unit
    ) {
        val update = CameraUpdate { map ->
            val camera = map.cameraPosition
            CameraPosition(LatLng(lat, lon), LOCATION_ZOOM, camera.tilt, bearing ?: camera.bearing)
        }
        move(update, if (animate) PTRMapAnimationType.standard else PTRMapAnimationType.none, callback)
    }

    private fun padding(passed: Double): Int =
        if (passed < 0) Utils.dpToPx(DEFAULT_PADDING_DP).toInt() else passed.toInt()

    private fun move(update: CameraUpdate, animationType: PTRMapAnimationType, callback: (PTRBaseError?) -> Unit) {
        executor.runOnUiThread {
            val fragment = mapFragmentRef.get()
            val map = fragment?.getMapBoxMap()?.get()
            if (map == null) {
                Plog.w("No map to move the camera of")
                callback(PTRBaseError(cause = ErrorCause.MaplibreCameraError))
                return@runOnUiThread
            }
            val flyOver = animationType == PTRMapAnimationType.flyOver
            val cameraCallback = object : MapLibreMap.CancelableCallback {
                override fun onCancel() = end(PTRBaseError(cause = ErrorCause.MaplibreCameraError))

                override fun onFinish() = end(null)

                private fun end(error: PTRBaseError?) {
                    if (flyOver) fragment.flyoverFinished = true
                    callback(error)
                }
            }
            when (animationType) {
                PTRMapAnimationType.none -> map.moveCamera(update, cameraCallback)
                PTRMapAnimationType.standard -> map.animateCamera(update, STANDARD_DURATION_MS, cameraCallback)
                PTRMapAnimationType.flyOver -> {
                    fragment.flyoverFinished = false
                    map.animateCamera(update, FLY_OVER_DURATION_MS, cameraCallback)
                }
            }
        }
    }
}
