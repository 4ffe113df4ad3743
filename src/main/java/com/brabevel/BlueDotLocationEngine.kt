package com.brabevel

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.os.Looper
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.events_listeners.LocationUpdatesEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference
import org.maplibre.android.location.CompassEngine
import org.maplibre.android.location.CompassListener
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.location.engine.LocationEngine
import org.maplibre.android.location.engine.LocationEngineCallback
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.android.location.engine.LocationEngineResult
import org.maplibre.android.location.modes.RenderMode
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.geojson.Feature

/**
 * Render blue dot depending on provided locations by platform.
 */
internal class BlueDotLocationEngine(mapWidgetFragment: PTRMapWidgetFragment)
    : PositionManager.Listener, LocationEngine, CompassEngine, ValueAnimator.AnimatorUpdateListener {
    /**
     * Current location marked in map view.
     */
    var currentLocation: CalculatedLocation? = null
            set(value) {
                // Ignore if passed the same location.
                if (field == value) return

                // Only a non-null value that is not geo valid counts here; a null value takes the
                // else branch, so the old location is still kept as previous.
                val isNotGeoValid = value?.isGeoValid?.not() ?: false
                // Reset location when it is not geo valid.
                if (isNotGeoValid) {
                    // A non-geo-valid value clears both fields, so nothing from another site
                    // survives as current or previous.
                    previousLocation = null
                    field = null
                } else {
                    previousLocation = field
                    field = value
                }

                // Sends the stored field, not the argument, so listeners get null when a
                // non-geo-valid value was rejected.
                notifyLocationListeners(currentLocation)
            }

    /**
     * Location that was applied as current before [currentLocation].
     */
    var previousLocation: CalculatedLocation? = null
        private set

    /**
     * Notify when current location is changed.
     */
    private val locationListeners = PTRAdvertiserImpl<LocationEngineCallback<LocationEngineResult>>()

    /**
     * Notify about compass heading change and it's accuracy.
     */
    private val compassListeners = PTRAdvertiserImpl<CompassListener>()

    /**
     * Executor to do the work in the main application's thread.
     */
    private val executor = PointrExecutor(BlueDotLocationEngine::class.java.name)

    /**
     * Reference on widget to get some options from it.
     */
    private val fragmentRef = WeakReference(mapWidgetFragment)

    /**
     * Turn on/off animation on current location image.
     */
    private var blueDotAnimationsEnabled = false

    /**
     * Location feature of the map's location layer.
     */
    private var locationFeature: Feature? = null

    /**
     * Foreground layer of location marker.
     */
    private var foregroundLayer: SymbolLayer? = null

    /**
     * Animator between different states of map location marker.
     */
    private var pulseAnimator: ValueAnimator? = null

    /**
     * Read the flag before enabling the component: enableLocationComponent uses it for
     * pulseEnabled, and configureLayers uses it to decide on the animator.
     */
    init {
        blueDotAnimationsEnabled = mapWidgetFragment.widgetConfig?.isBlueDotAnimationsEnabled == true

        // Needs map, style and context all present; if any is missing, the component is never
        // activated and no marker is drawn.
        findMapLibreMap()?.also { map ->
            map.style?.also { style ->
                mapWidgetFragment.context?.also { context ->
                    enableLocationComponent(context, map, style)
                    // Must follow activation, because the reflected controller and renderer exist
                    // only once the component is active.
                    captureLocationFeature(map)
                    // Needs the location layers that activation added to the style.
                    configureLayers(style)

                    // Apply new location provider to the latest level.
                    mapWidgetFragment.level?.also {
                        mapWidgetFragment.mapDataWorker?.applyLevelOnUiThread(it)
                    }
                }
            }
        }
    }

    private fun findMapLibreMap(): MapLibreMap? {
        // Null once the fragment has been collected, since it is only weakly held.
        return fragmentRef.get()?.mapFragment?.mapBoxMap?.get()
    }

    /**
     * Add listener about compass events.
     */
    override fun addCompassListener(compassListener: CompassListener) {
        compassListeners.addListener(compassListener)
    }

    /**
     * Stops the pulse animation, once the widget drops this engine.
     */
    fun cancelAnimations() {
        pulseAnimator?.cancel()
    }

    /**
     * Handle event about map level update.
     */
    fun notifyMapLevelChanged() {
        fragmentRef.get()?.advertise { dispatchMapLevelChange(it) }
    }

    fun notifyTrackingModeChanged() {
        fragmentRef.get()?.advertise { dispatchTrackingModeChange(it) }
    }

    @SuppressLint("MissingPermission")
    override fun getLastAccuracySensorStatus(): Int {
        // 1 when heading accuracy is invalid, 3 when it is known, 0 without location.
        return Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.let {
            when(it.headingAccuracy) {
                PositioningTypes.INVALID_FLOAT -> 1
                else -> 3
            }
        } ?: 0
    }

    @SuppressLint("MissingPermission")
    override fun getLastHeading(): Float {
        // A missing location or heading reports 0; otherwise the heading is converted from SDK to
        // MapLibre angles.
        val locationHeading = Pointr.getPointr()?.positionManager?.currentCalculatedLocation?.heading
        return when (locationHeading) {
            null -> 0f
            else -> Utils.mapAngleFromSDKToMaplibre(locationHeading).toFloat()
        }
    }

    @SuppressLint("MissingPermission")
    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        // With no current location, the callback is never called.
        val location = Pointr.getPointr()?.positionManager?.currentCalculatedLocation ?: return

        // Pushes the location through the UI-thread path so the marker, compass and listeners
        // update as well.
        onPositionManagerCalculatedLocation(location)

        // It's not possible to report invalid location to the map.
        if (!location.isGeoValid) return

        // The callback gets the result at once, while the queued handling above runs later on the
        // UI thread.
        callback.onSuccess(LocationEngineResult.create(location.toAndroidLocation()))
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Float)?.also { value ->
            foregroundLayer?.setProperties(
                PropertyFactory.iconSize(value),
                PropertyFactory.iconOpacity(value)
            )
        }
    }

    /**
     * Handle location update from [PositionManager].
     *
     * Result in this method a compatible with map internals flow of location updates.
     */
    override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
        // Style and layer changes in the handler must run on the map's UI thread.
        executor.runOnUiThread { handleCalculatedLocation(calculatedLocation) }
    }

    /**
     * Remove any listener about compass events.
     */
    override fun removeCompassListener(compassListener: CompassListener) {
        compassListeners.removeListener(compassListener)
    }

    /**
     * Remove any listener about location events.
     */
    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        locationListeners.removeListener(callback)
    }

    override fun removeLocationUpdates(intent: PendingIntent?) {
        Plog.v("Not implemented")
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?) {
        // Request intervals and looper are ignored; callbacks fire from updateLocation or
        // onLocationLost on the UI thread.
        locationListeners.addListener(callback)
    }

    override fun requestLocationUpdates(request: LocationEngineRequest, intent: PendingIntent?) {
        Plog.v("Not implemented")
    }

    companion object {
        /**
         * Handle location update from position manager.
         */
        private fun BlueDotLocationEngine.handleCalculatedLocation(loc: CalculatedLocation) {
            // LOST is checked first; both LOST and non-geo-valid input clear the marker the same
            // way.
            when {
                loc.state == CalculatedLocation.LocationState.LOST -> onLocationLost("Location is lost")
                !loc.isGeoValid -> onLocationLost("Location is not valid")
                else -> updateLocation(loc)
            }
        }

        /**
         * Signal about location fail.
         */
        private fun sendLocationFailure(reason: String, callback: LocationEngineCallback<LocationEngineResult>) {
            callback.onFailure(RuntimeException(reason))
        }

        /**
         * Return default values for compass parameters.
         */
        private fun resetCompass(listener: CompassListener) {
            // Heading 0 with accuracy status 0, which differs from the 1 that
            // getLastAccuracySensorStatus reports for an invalid accuracy.
            listener.onCompassChanged(0f)
            listener.onCompassAccuracyChange(0)
        }

        /**
         * Signal about new location with provided location but through [LocationEngineCallback] interface.
         */
        private fun sendLocationSuccess(loc: CalculatedLocation, callback: LocationEngineCallback<LocationEngineResult>) {
            callback.onSuccess(LocationEngineResult.create(loc.toAndroidLocation()))
        }

        /**
         * Signal listeners of compass change.
         */
        private fun sendCompassUpdate(loc: CalculatedLocation, listener: CompassListener) {
            val mapboxHeading = Utils.mapAngleFromSDKToMaplibre(loc.heading).toFloat()
            listener.onCompassChanged(mapboxHeading)

            // 0 when heading accuracy is invalid, 3 otherwise.
            val status = when (loc.headingAccuracy) {
                PositioningTypes.INVALID_FLOAT -> 0
                else -> 3
            }
            listener.onCompassAccuracyChange(status)
        }

        /**
         * Listeners that are not LocationUpdatesEventsListener are silently skipped.
         */
        private fun dispatchMapLevelChange(listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleMapLevelChange()
        }

        private fun dispatchTrackingModeChange(listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleMapTrackingModeChange()
        }

        private fun dispatchLocationUpdate(location: CalculatedLocation?, listener: PTRListener) {
            (listener as? LocationUpdatesEventsListener)?.handleLocationUpdate(location)
        }
    }

    /**
     * Notify widget listeners about changed current location.
     */
    private fun notifyLocationListeners(location: CalculatedLocation?) {
        // The location is null after a loss or a rejected value.
        fragmentRef.get()?.advertise { dispatchLocationUpdate(location, it) }
    }

    private fun configureLayers(style: Style) {
        // The bearing arc is moved under the background layer so it draws beneath the dot; without
        // this layer, no styling or animation is set up.
        style.getLayerAs<SymbolLayer>("mapbox-location-bearing-layer")?.also { bearing ->
            style.removeLayer(bearing)
            style.addLayerBelow(bearing, "mapbox-location-background-layer")
        } ?: return

        // The pulsing circle is recoloured to the theme and moved below the accuracy circle.
        style.getLayerAs<CircleLayer>("mapbox-location-pulsing-circle-layer")?.also { pulsing ->
            style.removeLayer(pulsing)
            pulsing.setProperties(PropertyFactory.circleColor(
                PTRTheme.defaultThemeColor.baseColor
            ))
            style.addLayerBelow(pulsing, "mapbox-location-accuracy-layer")
        } ?: return

        if (!blueDotAnimationsEnabled) return

        // Kept so onAnimationUpdate can resize and fade the dot.
        foregroundLayer = style.getLayerAs<SymbolLayer>("mapbox-location-foreground-layer") ?: return

        // Set infinite animation to live location marker.
        pulseAnimator = ValueAnimator.ofFloat(0.8f, 1.0f).apply {
            duration = 1_500L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.also {
            it.addUpdateListener(this)
            it.start()
        }
    }

    /**
     * Capture the location feature of the map's location layer renderer via reflection.
     */
    private fun captureLocationFeature(map: MapLibreMap) {
        // Reads private MapLibre fields: locationLayerController, then locationLayerRenderer, then
        // locationFeature. If a name is not found, the exception leaves the constructor.
        val controllerField = map.locationComponent.javaClass.getDeclaredField("locationLayerController")
        controllerField.isAccessible = true
        val controller = controllerField.get(map.locationComponent)

        val rendererField = controller.javaClass.getDeclaredField("locationLayerRenderer")
        rendererField.isAccessible = true
        val renderer = rendererField.get(controller)

        val locationFeatureField = renderer.javaClass.getDeclaredField("locationFeature")
        locationFeatureField.isAccessible = true
        // Stays null if the field is not a Feature; then the sid/bid/lvl properties are never
        // written.
        locationFeature = (locationFeatureField.get(renderer) as? Feature)
    }

    /**
     * Configure and activate the map's location component with this class as
     * location and compass engine.
     */
    @SuppressLint("MissingPermission")
    private fun enableLocationComponent(context: Context, map: MapLibreMap, style: Style) {
        // Build options to configure Map Box location marker.
        val options = LocationComponentOptions.builder(context).run {
            pulseEnabled(blueDotAnimationsEnabled)
            compassAnimationEnabled(true)
            accuracyAnimationEnabled(true)
            elevation(1.8f)
            trackingAnimationDurationMultiplier(1.001f)
            // A zero threshold lets any drag end camera tracking right away.
            trackingMultiFingerMoveThreshold(0f)
            trackingInitialMoveThreshold(0f)
            accuracyColor(PTRTheme.defaultThemeColor.baseColor)
            foregroundTintColor(PTRTheme.defaultThemeColor.baseColor)
            backgroundTintColor(PTRTheme.defaultBackgroundColor.v1000)
            build()
        }

        // Build actual activation options for location component.
        val activationOptions = LocationComponentActivationOptions.Builder(context, style).run {
            // The map then pulls locations through requestLocationUpdates and getLastLocation of
            // this class.
            locationEngine(this@BlueDotLocationEngine)
            locationComponentOptions(options)
            build()
        }

        // Set the location component options over the map and associate current class
        // as a location provider.
        map.locationComponent.run {
            activateLocationComponent(activationOptions)
            setCompassEngine(this@BlueDotLocationEngine)
            // 33 ms interval, 10 ms fastest, 0.5 m displacement; requestLocationUpdates does not
            // use them.
            setLocationEngineRequest(LocationEngineRequest.Builder(33L)
                .setFastestInterval(10L)
                .setDisplacement(0.5f)
                .build())
            // COMPASS mode draws the bearing given by this class as compass engine.
            renderMode = RenderMode.COMPASS
            isLocationComponentEnabled = true
        }
    }

    /**
     * Apply empty components to the map since location is no longer valid/available.
     */
    private fun onLocationLost(reason: String) {
        // Repeated losses send one failure and one compass reset only, until a new location
        // arrives.
        if (currentLocation == null) return
        Plog.i("Location lost: $reason")
        // Map callbacks get the reason wrapped in a RuntimeException.
        locationListeners.advertise { sendLocationFailure(reason, it) }
        compassListeners.advertise { resetCompass(it) }

        // Clear geo location from location marker.
        locationFeature?.removeProperty("sid")
        locationFeature?.removeProperty("bid")
        locationFeature?.removeProperty("lvl")

        // Reset the level if was set something before.
        if (currentLocation != null) {
            // Re-applies the current level so the map redraws without the located site.
            fragmentRef.get()?.mapDataWorker?.also { worker ->
                worker.getCurrentLevel()?.also { worker.applyLevelOnUiThread(it) }
            }
        }

        // Remove current location.
        currentLocation = null
    }


    /**
     * Send updated location to all location listeners.
     */
    private fun updateLocation(loc: CalculatedLocation) {
        // Detect whether it required to update the map level.
        val levelUpdateNeeded = currentLocation == null && loc.isGeoValid
                || ( currentLocation != null && currentLocation!!.isGeoValid && !currentLocation!!.isValid && loc.isValid )
                || ( !loc.isValid && currentLocation?.isValid == true )

        // When event passed here we need to apply new level to update the map.
        if (levelUpdateNeeded) {
            // Reached for three cases: the first geo-valid location, a switch from geo-valid-only
            // to valid, or a switch from valid to not valid.
            fragmentRef.get()?.also { widget ->
                widget.mapDataWorker?.also { worker ->
                    worker.getCurrentLevel()?.also { worker.applyLevelOnUiThread(it) }
                }

                widget.mapFragment?.levelSelectorWorker?.also {
                    it.onLocationUpdate(widget, widget.level, loc, null)
                }
            }
        }

        // The arc is redrawn only when both heading and heading accuracy are valid; otherwise the
        // last arc stays.
        if (loc.heading == PositioningTypes.INVALID_FLOAT) {
            Plog.v("Heading is invalid. Skip update bearing accuracy image.")
        } else if (loc.headingAccuracy == PositioningTypes.INVALID_FLOAT) {
            Plog.v("Heading accuracy is invalid. Skip update bearing accuracy image.")
        } else {
            updateBearingAccuracyIcon(loc)
        }

        // Map callbacks and compass go first; currentLocation is set last, so levelUpdateNeeded above
        // still saw the old value.
        locationListeners.advertise { sendLocationSuccess(loc, it) }
        compassListeners.advertise { sendCompassUpdate(loc, it) }

        // Update location marker with new location.
        locationFeature?.addNumberProperty("sid", loc.location.siteIdentifier)
        locationFeature?.addNumberProperty("bid", loc.location.buildingIdentifier)
        locationFeature?.addNumberProperty("lvl", loc.location.levelIndex)

        currentLocation = loc
    }

    /**
     * Near-zero seeds make the first call always redraw, since any clamped accuracy (at least 30)
     * differs by more than 5.
     */
    private var lastBearingAccuracy = Double.MIN_VALUE
    private var lastMetersPerPixel = Double.MIN_VALUE

    private fun updateBearingAccuracyIcon(loc: CalculatedLocation) {
        val map = findMapLibreMap() ?: return
        val style = map.style ?: return

        // Doubled, converted from SDK to MapLibre angles, then clamped to 30..180 degrees of arc.
        val bearingAccuracy = (loc.headingAccuracy * 2.0)
            .let { Utils.mapAngleFromSDKToMaplibre(it) }.coerceAtLeast(30.0).coerceAtMost(180.0)

        // Reduce amount of icon updates.
        val hasDifferentBearingAccuracy = kotlin.math.abs(lastBearingAccuracy - bearingAccuracy) > 5.0

        val metersPerPixel = map.projection.getMetersPerPixelAtLatitude(loc.lat)
        // A change over 0.1 m/px, for example from zooming, also forces a redraw.
        val hasDifferentMetersPerPixels = kotlin.math.abs(lastMetersPerPixel - metersPerPixel) > 0.1

        if (!hasDifferentBearingAccuracy && !hasDifferentMetersPerPixels) {
            Plog.v("Difference is too small. Skip update bearing accuracy image.")
            return
        }

        // Stored only when drawing, so small changes add up until one passes a threshold.
        lastBearingAccuracy = bearingAccuracy
        lastMetersPerPixel = metersPerPixel

        // Start angle of the arc so that the arc is centered around the top direction.
        val centralAngle = Utils.normalizeAngleInDegrees(-90 - bearingAccuracy / 2)

        // A 100 dp square; the gradient fades from the theme colour at the centre to transparent
        // at the 50 dp edge.
        val measure = Utils.dpToPx(100).toFloat()
        val arcFill = Paint().apply {
            shader = RadialGradient(
                measure / 2f, measure / 2f, measure / 2f,
                PTRTheme.defaultThemeColor.baseColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
            )
        }
        val bitmap = Bitmap.createBitmap(measure.toInt(), measure.toInt(), Bitmap.Config.ARGB_8888).also {
            // With useCenter true, the arc is drawn as a filled wedge from the centre.
            Canvas(it).drawArc(RectF(0f, 0f, measure, measure),
                centralAngle.toFloat(), bearingAccuracy.toFloat(), true, arcFill)
        }

        // Re-adding under the same name replaces the image the bearing layer shows.
        style.addImage("mapbox-location-bearing-icon", bitmap)
    }
}
