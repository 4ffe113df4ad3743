package com.brabevel

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.isMapboxLocationLayer
import com.brabevel.core.map.models.isMarkMyCarLayer
import com.brabevel.core.map.models.isPTRLayer
import com.brabevel.core.map.models.updateLevel
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils

import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.Layer

/**
 * Keeps the site, building and level shown by the map widget in step with each other. It also
 * moves the camera to them and adjusts layer zoom ranges and level filters. As a DataManager
 * listener it reports the map load state.
 */
internal class MapWidgetFocusController
(fragment: PTRMapWidgetFragment?, private val geometryManager: SiteBuildingGeometryManager) :
    DataManager.Listener {

    var lastLevel: Level? = null
        private set
    private var currentSite: Site? = null
    private var currentBuilding: Building? = null
    private var currentLevel: Level? = null
    private var siteLoadingStates: MutableMap<Int, Boolean> = mutableMapOf()
    private var executor: PointrExecutor =
        PointrExecutor(MapWidgetFocusController::class.java.toString())
    // This is a set, so adding the same listener twice keeps one entry. Removal needs the same
    // instance. It is changed on the background thread while the UI thread may be iterating it.
    private var levelListeners: MutableSet<(level: Level) -> Unit> = CopyOnWriteArraySet()
    // Held weakly, so this controller does not keep the widget alive. Every use tolerates it being
    // gone.
    val fragmentRef: WeakReference<PTRMapWidgetFragment?>


    // Captured once at construction. If the fragment had no map view then, this reference stays
    // empty and the layer level updates are skipped.
    private var mapViewRef: WeakReference<MapView?>

    init {
        fragmentRef =
            WeakReference<PTRMapWidgetFragment?>(fragment)
        mapViewRef = WeakReference(fragmentRef.get()?.getMapFragment()?.getMapView())
        computeMinZoom()
    }

    private fun createSiteOfflineRegion(
        site: Site?,
        mapFragment: PTRMapFragment
    ) {
        // Uses currentSite at the time the fragment-ready task runs, not the site argument.
        arrangeZoomForSite(currentSite)
        site?.let {
            Plog.v("PTRMapOfflineManager - New site is set. Creating offline region for site: ${site.title}")
            mapFragment.createOfflineRegion(site)
        }
    }

    fun getCurrentSite(): Site? {
        return currentSite
    }

    fun getCurrentLevel(): Level? {
        return currentLevel
    }

    fun cancelJobs() {
        executor.cancelJobs()
    }

    /**
     * Called when DataManager complete the loading of all the data for a specific [Site]
     *
     * @param site the site that the data are loaded for
     * @param successful true if the data manager finished the data loading successfully, false otherwise
     * @param shouldNotifyUI a boolean for if the data has successfully loaded and is permissible for them to be shown in the UI
     * @param error an list of error for every request that failed
     */
    override fun onDataManagerCompleteAllForSite(
        site: Site,
        successful: Boolean,
        shouldNotifyUI: Boolean,
        error: MutableList<PTRBaseError>?
    ) {
        // Results that may not be shown are ignored. For a site other than the current one, the
        // loading state is cleared only when no site is current yet and that site was marked
        // loading.
        if (!shouldNotifyUI) return
        if (site != currentSite) {
            //This block handles changing to site before initial changing
            if (currentSite == null && siteLoadingStates.get(site.internalIdentifier) == true) {
                clearSiteLoading(site)
            }
            return

        }
        clearSiteLoading(site)
    }

    private fun clearSiteLoading(site: Site) {
        siteLoadingStates[site.internalIdentifier] = false
        fragmentRef.get()?.getSearchFragment()?.setSite(site)
        fragmentRef.get()?.advertise { listener ->
            if (listener is MapWidgetEventsListener) {
                listener.onMapLoadStateUpdate(PtrDataLoadState.UPTO_DATE)
            }
        }
    }

    fun changeSite(site: Site?) {
        // The same site does nothing. A null site clears the current site without loading data.
        if (currentSite == site) return
        setCurrentSite(site = site)
        if (site != null) {
            fragmentRef.get()?.getSearchFragment()?.setSite(site)
            Pointr.getPointr()?.getDataManager()?.loadDataForSite(site)
        }

    }

    fun arrangeZoomForSite(site: Site?) {
        // Re-posts itself to the UI thread and returns, so the style layer changes below only run
        // there.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                arrangeZoomForSite(
                    site = site
                )
            }
            return
        }

        site ?: return

        //Obtain pixelSize of site and find the smallest building
        val sitePixelSize = geometryManager.getSitePixelSize(site)
        // Each step takes minOf. It stays Double.MAX_VALUE when the site has no buildings.
        var smallestBuildingPixelSize = Double.MAX_VALUE

        for (building in site.buildings) {
            smallestBuildingPixelSize =
                minOf(geometryManager.getBuildingPixelSize(building), smallestBuildingPixelSize)
        }

        arrangeZoomLevels(sitePixelSize, smallestBuildingPixelSize)
    }


    /**
     * Add a listener that gets notified for changes to the current level
     * @param listener The listener that should be notified.
     */
    fun addLevelListener(listener: ((level: Level) -> Unit)) {
        // The set is changed on the executor's background thread, so the change is not yet in
        // effect when this returns.
        executor.runOnBackground {
            levelListeners.add(
                listener
            )
        }
    }

    /**
     * Remove a listener that was previously added using *addLevelListener*
     * @param listener The listener to be removed from notification list.
     */
    fun removeLevelListener(listener: ((level: Level) -> Unit)) {
        executor.runOnBackground {
            levelListeners.remove(
                listener
            )
        }
    }

    fun showBuilding(
        building: Building?,
        callback: ((PTRBaseError?) -> Unit)? = null
    ) {
        if (building == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.GivenBuildingNull)
            callback?.invoke(PTRBaseError(cause = ErrorCause.GivenBuildingNull))
            return
        }

        //Case 1: auto focusing on first user's location
        if (shouldAutoFocus(true, FocusTarget.building)) {
            focusOnUserLocation(callback)
            return
        }

        focusOnBounds(
            boundingBox = building.boundingBox,
            shouldFocusLevel = true,
            type = PTRMapAnimationType.none,
            passedSWPadding = -1.0,
            passedENPadding = -1.0,
            callback = callback
        )
    }

    fun applyLevelOnUiThread(level: Level) {

        // Off the UI thread, this method is called again on the UI thread. Unlike
        // notifyLevelChanged, only location layers are updated here.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                applyLevelOnUiThread(level)
            }
            return
        }
        mapViewRef.get().let { map ->
            map?.getMapAsync { mapboxMapLocal ->
                updateLocationLayerLevels(level, mapboxMapLocal)
            }
        }
    }


    fun getBuildingOutlineLayer(): Layer? {
        return fragmentRef.get()?.getMapFragment()?.getMapBoxMap()?.get()?.style
            ?.getLayer("fill_building-outline_ptr")
    }

    /**
     * Set the current site, building and level based on the given level. Focus on the level if
     * shouldFocusLevel is true.
     *
     * @param shouldZoomLevel if true the map will focus on the bounds of the level's building
     */
    fun showLevel(
        level: Level?,
        shouldZoomLevel: Boolean = true,
        shouldAutoFocus: Boolean = false,
        shouldFocusLevel: Boolean = false,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        passedSWPadding: Double = -1.0,
        passedENPadding: Double = -1.0,
        callback: ((PTRBaseError?) -> Unit)? = null
    ) {
        Plog.v("Show `${level?.getShortTitle()}/${level?.building?.title}/${level?.building?.site?.title}` shouldZoomLevel: $shouldZoomLevel shouldFocusLevel: $shouldFocusLevel")
        // For the same level nothing is reassigned. The map refocuses only when asked; otherwise
        // the callback reports success.
        if (currentLevel == level) {
            // The new level is set already
            if (level != null && shouldFocusLevel)
                focusLevelOnBounds(
                    level = level,
                    shouldZoomLevel = shouldZoomLevel,
                    shouldAutoFocus = shouldAutoFocus,
                    type = animationType,
                    passedSWPadding = passedSWPadding,
                    passedENPadding = passedENPadding,
                    callback = callback
                )
            else callback?.invoke(null)
            return
        }
        // lastLevel keeps the last non-null level after currentLevel is cleared.
        currentLevel = level
        level?.let {
            lastLevel = it
        }

        val isFlyover = fragmentRef.get()?.getMapFragment()?.isFlyoverFinish()
        if (isFlyover == true){
            fragmentRef.get()?.getMapWidgetBinding()?.markMyCarBottomSheet?.updateView()
        }

        // Order matters here. currentLevel is set first because changeBuilding passes it to the
        // level selector refresh. The site is then taken from currentBuilding after that update. A
        // null level clears the building and then the site.
        changeBuilding(
            building = level?.building,
            callback = null
        )

        changeSite(currentBuilding?.site)

        if (level == null){
            callback?.invoke(null)
            return
        }

        updateLevelSelector(level)
        notifyLevelChanged(level)

        if (!shouldFocusLevel) {
            callback?.invoke(null)
            return
        }

        val isTrackingActive =
            fragmentRef.get()?.getMapFragment()?.getTrackingModeWorker()?.isTrackingActive() == true
        // When tracking is active and the user is on a different level than the one shown, the
        // tracking handler is told before focusing.
        if (isTrackingActive && getUserLocation()?.level != level){
            fragmentRef.get()?.getTrackingModeEventsHandler()?.handleLevelChange()
        }

        focusLevelOnBounds(
            level = level,
            shouldZoomLevel = shouldZoomLevel,
            shouldAutoFocus = shouldAutoFocus,
            type = animationType,
            passedSWPadding = passedSWPadding,
            passedENPadding = passedENPadding,
            callback = callback
        )
    }

    fun changeBuilding(
        building: Building?,
        callback: ((String?) -> Unit)? = null
    ) {
        // An unchanged building reports a message through the callback instead of null. Otherwise
        // the callback goes to the level selector refresh.
        if (currentBuilding == building) {
            callback?.invoke("Building was already `${building?.title}")
            return
        }
        currentBuilding = building
        fragmentRef.get()?.getSearchFragment().let {
            it?.setCategoryBuilding(building)
        }
        fragmentRef.get()?.getMapFragment()?.getLevelSelectorWorker()
            ?.refreshLevels(fragmentRef.get(), currentLevel, getUserLocation(), callback)
    }

    private fun setCurrentSite(site: Site?) {
        if (currentSite == site) return
        currentSite = site
        // Creating the offline region waits until the map fragment is ready.
        fragmentRef.get()?.getMapFragment()?.let { mapFragment ->
            mapFragment.getFragmentReadyTaskHandler().handle {
                createSiteOfflineRegion(
                    site = site,
                    mapFragment = mapFragment
                )
            }
        }

    }
    /**
     * Show a site and focus on it. The focus will happen only if the site is set to a
     * non-null value and allowed by shouldFocus
     * @param site The site to focus on
     * @param shouldFocus If the site will be focused on or not
     * @param shouldAutoFocus If the map may focus on the user's location instead of the site
     * @param animationType The animation used for the focus
     * @param callback Will be triggered after the site change and/or focus is complete
     */

    fun showSite(
        site: Site?,
        shouldFocus: Boolean = true,
        shouldAutoFocus: Boolean = false,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        callback: ((PTRBaseError?) -> Unit)? = null
    ) {
        Plog.v("Showing Site = ${site}\t\twith animation: ${animationType.name}")

        // The same site with shouldFocus set still refocuses.
        val sameSite = currentSite == site
        //Return early if the site is unchanged and shouldFocus is false
        if (sameSite && !shouldFocus) {
            Plog.v("Will not focus on site: ${site?.title}")
            callback?.invoke(null)
            return
        }

        //First change site
        if (currentSite != site && currentLevel == null) {
            currentLevel = site?.buildings?.firstOrNull()?.defaultLevel
            currentLevel.let { level ->
                level?.let {
                    lastLevel = it
                }
            }
                val isFlyover = fragmentRef.get()?.getMapFragment()?.isFlyoverFinish()
            if (isFlyover == true){
                fragmentRef.get()?.getMapWidgetBinding()?.markMyCarBottomSheet?.updateView()
            }
               currentLevel?.let {
                notifyLevelChanged(it)
            }
        }

            focusSite(
                site = site,
                shouldFocusSite = shouldFocus,
                shouldAutoFocus = shouldAutoFocus,
                animationType = animationType,
                callback = { error ->
                    onSiteFocusResult(
                        site = site,
                        callback = callback,
                        error = error
                    )
                }
            )
    }



    private fun shouldAutoFocus(shouldAutoFocus: Boolean, focusTarget: FocusTarget): Boolean {
        // True when the previous location had no site but the current one has
        val previousLocation =
            fragmentRef.get()?.getMapFragment()?.getLocationWorker()?.getPreviousLocation()
        // Computed before the checks from the location worker's previous location at this call.
        val isFirstLocationWithSite =
            previousLocation?.site == null && getUserLocation()?.site != null

        //Case 0: No user location within a site
        if (getUserLocation()?.site == null) {
            return false
        }

        //Get UI Widget configurations
        /**
         * False: Does not focus on first location.
         * True: Does focus on first location.
         *
         * If the config is not set, the value defaults to false
         */
        val shouldFocusOnFirstLocfromConfig =
            fragmentRef.get()?.getWidgetConfig()?.shouldFocusOnFirstUserLocation == true
        //Case 1: No need to focus on location
        if (!shouldFocusOnFirstLocfromConfig) {

            return false
        }

        //Case 2: No need to focus on location when search sheet is not in its base state
        if (fragmentRef.get()?.getSearchFragment()?.getLayoutState() != PTRSearchLayoutState.Base) {
            return false
        }

        //Case 3: POI is highlighted
        if (fragmentRef.get()?.getMapFragment()?.getHighlightedPoi() != null) {
            return false
        }

        //Case 4: No auto focus requested and not the first location within a site
        if (!shouldAutoFocus && !isFirstLocationWithSite) {
            return false
        }

        //Case 5: No need to focus on location when tracking is not running
        val isNotTracking =
            fragmentRef.get()?.getMapFragment()?.getTrackingModeWorker()?.isTrackingActive() == false
        if (isNotTracking) {
            return false
        }

        //Case 6: Focus on location only when it is in the target currently shown on the map
        when (focusTarget) {
            FocusTarget.site -> {
                return getUserLocation()?.site == currentSite
            }
            FocusTarget.building -> {
                return getUserLocation()?.building == currentBuilding
            }
            else -> {
                return getUserLocation()?.level == currentLevel
            }
        }


    }

    fun focusSite(
        site: Site?,
        shouldFocusSite: Boolean = true,
        shouldAutoFocus: Boolean = false,
        animationType: PTRMapAnimationType,
        callback: ((PTRBaseError?) -> Unit)? = null
    ) {
        //Case 1: Site is null
        if (site == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.GivenSiteNull)
            callback?.invoke(PTRBaseError(cause = ErrorCause.GivenSiteNull))
            return
        }


        //Case 2: auto focusing on first user's location
        if (shouldAutoFocus(shouldAutoFocus, FocusTarget.site)) {
            focusOnUserLocation(callback)
            return
        }

        val boundingBox = site.boundingBox
        //Case 3: Bounding box cannot be created
        if (boundingBox == null) {
            Plog.e(
                ErrorCategory.InternalError,
                ErrorCause.CouldntCreateSiteBounds,
                args = arrayOf<Any?>(site.title)
            )
            //No valid bounds to focus on
            callback?.invoke(PTRBaseError(cause = ErrorCause.CouldntCreateSiteBounds))
            return
        }

        //Case 4: All good, let's focus on the site
        Plog.v("Focusing on site: ${site.title}")
        focusOnBounds(
            boundingBox = boundingBox,
            shouldFocusLevel = shouldFocusSite,
            type = animationType, callback = callback,
            passedSWPadding = -1.0,
            passedENPadding = -1.0
        )
    }

    private fun getUserLocation(): CalculatedLocation? {
        return fragmentRef.get()?.getMapFragment()?.getLocationWorker()?.getCurrentLocation()
    }

    fun getDistanceToPoi(poi: Poi): Int {
        var distance = 0
        // The distance stays 0 when there is no location or no distance is available. It also
        // stays 0 unless the location is fully valid, or geo-valid inside a site. Fractions are
        // dropped by toInt.
        getUserLocation()?.let { calculatedLocation ->
            if (calculatedLocation.isValid() ||
                (calculatedLocation.isGeoValid() && calculatedLocation.site != null)
            ) {
                distance =
                    Pointr.getPointr()?.getPathManager()
                        ?.getApproximateDistance(calculatedLocation, poi)?.toInt()
                        ?: 0
            }
        }

        return distance

    }

    fun getPoiDetails(poi: Poi?): PoiDetailsModel? {
        if (poi == null) return null
        return PoiDetailsModel(
            poi,
            getDistanceToPoi(poi),
            true
        )
    }

    fun getCurrentBuilding(): Building? {
        return currentBuilding
    }

    private fun focusLevelOnBounds(
        level: Level,
        shouldZoomLevel: Boolean = false,
        shouldAutoFocus: Boolean = false,
        type: PTRMapAnimationType,
        passedSWPadding: Double,
        passedENPadding: Double,
        callback: ((PTRBaseError?) -> Unit)? = null
    ) {
        //Case 1: auto focusing on first user's location
        if (shouldAutoFocus(shouldAutoFocus, FocusTarget.level)) {
            focusOnUserLocation(callback)
            return
        }
        //Case 2: Bounds exist
        val boundingBox = level.building?.boundingBox
        if (boundingBox != null) {
            focusOnBounds(
                boundingBox,
                shouldFocusLevel = shouldZoomLevel,
                type = type, passedSWPadding = passedSWPadding,
                passedENPadding = passedENPadding,
                callback = callback
            )
            return
        }

        //Case 3: Bounds does not exist
        val error = PTRBaseError(cause = ErrorCause.CouldntCreateBuildingBounds)
        Plog.e(
            error
                .createErrorMessage(arrayOf(level.index))
        )

        callback?.invoke(error)
    }

    /**
     * Focus map on the specific bounding box with or without a padding.
     *
     * @param boundingBox the box to focus map on
     * @param shouldFocusLevel a boolean indicates whether should focus the map
     * @param type the animation used for the focus
     * @param callback    the callback indicates the focus result
     */
    private fun focusOnBounds(
        boundingBox: BoundingBox?,
        shouldFocusLevel: Boolean,
        type: PTRMapAnimationType,
        passedSWPadding: Double,
        passedENPadding: Double,
        callback: ((PTRBaseError?) -> Unit)?
    ) {
        // Not focusing still reports success.
        if (!shouldFocusLevel) {
            Plog.v("No need to focus on level")
            callback?.invoke(null)
            return
        }


        CameraController.focusOnBoundingBox(
            boundingBox = boundingBox,
            animationType = type,
            passedSWPadding = passedSWPadding,
            passedENPadding = passedENPadding
        ) { error ->
            if (error != null) {
                Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
                callback?.invoke(PTRBaseError(cause = ErrorCause.MaplibreCameraError))
            } else {
                callback?.invoke(null)
            }
        }
    }

    // Callers reach this only after shouldAutoFocus returned true, which requires a current user
    // location with a site. The non-null assertions below depend on that. Each camera call reads
    // the location again from the location worker.
    private fun focusOnUserLocation(callback: ((PTRBaseError?) -> Unit)? = null) {
        // Calculate a heading from the user's location towards the farthest POI.
        val pointr = Pointr.getPointr()
        val userLocation = getUserLocation();

        val farthestPoi =
            pointr?.getPoiManager()?.getFarthestPoi(userLocation!!)
        // If there is no farthest POI, no user geo point, or no POI geo point, the camera centres
        // on the user without a bearing. That move is always animated.
        if (farthestPoi == null) {
            Plog.v("Focusing to location only")
            CameraController.focusOnLocation(
                lat = getUserLocation()!!.lat,
                lon = getUserLocation()!!.lon,
                animate = true,
                callback = { error ->
                    this.forwardError(callback, error)
                })
            return
        }
        val userGeoPoint = getUserLocation()!!.geoPoint
        if (userGeoPoint == null) {
            Plog.v("Focusing to location")
            CameraController.focusOnLocation(
                lat = getUserLocation()!!.lat,
                lon = getUserLocation()!!.lon,
                animate = true,
                callback = { error ->
                    this.forwardError(callback, error)
                })
            return
        }
        val poiGeoPoint: GeoPoint? = farthestPoi.location.geoPoint;
        if (poiGeoPoint == null) {
            Plog.v("Poi location does not have a valid geopoint. Focusing to location")
            CameraController.focusOnLocation(
                lat = getUserLocation()!!.lat,
                lon = getUserLocation()!!.lon,
                animate = true,
                callback = { error ->
                    this.forwardError(callback, error)
                })
            return
        }
        val result = Utils.computeDistanceAndBearing(userGeoPoint, poiGeoPoint)

        // Convert bearing to degrees for the camera animation
        val bearing = Math.toDegrees(result.initialBearing)
        Plog.v("Focusing to location with orientation")
        val prevTrackingMode = fragmentRef.get()?.getTrackingModeEventsHandler()?.getPrevTrackingMode()
        val currentTrackingMode = fragmentRef.get()?.getTrackingModeEventsHandler()?.getCurrentTrackingMode()

        // The move is animated only when going from no tracking into one of the four tracking
        // modes. No tracking here means NO_TRACKING, NOT_AVAILABLE or no previous mode recorded.
        // Otherwise the camera jumps.
        val isNoTracking = prevTrackingMode == null || prevTrackingMode == MapTrackingMode.NO_TRACKING || prevTrackingMode == MapTrackingMode.NOT_AVAILABLE
        val isTrackingMode  = currentTrackingMode == MapTrackingMode.LOCATION_TRACKING || currentTrackingMode == MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION || currentTrackingMode == MapTrackingMode.OUTDOOR_PATH_TRACKING || currentTrackingMode == MapTrackingMode.PATH_TRACKING

        CameraController.focusOnLocationWithBearing(
            lat = getUserLocation()!!.lat,
            lon = getUserLocation()!!.lon,
            bearing = bearing,
            animate = isNoTracking && isTrackingMode,
            callback = { error ->
                this.forwardError(callback, error)
            })
    }

    private fun forwardError(callback: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        callback?.invoke(error)
    }

    private fun updateLevelSelector(level: Level) {
        val fragment = fragmentRef.get() ?: return
        fragment.getExecutor().runOnUiThread {
            updateLevelSelectorView(level, fragment)
        }
    }

    private fun notifyLevelChanged(level: Level) {
        // Off the UI thread, this re-posts itself to the UI thread. Layers are updated once the map
        // is ready, while listeners are called right away.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { notifyLevelChanged(level) }
            return
        }

        mapViewRef.get()?.getMapAsync { map ->
            updateLayerLevels(level, map)
        }
        levelListeners.forEach { it.invoke(level) }
    }

    // Returns 0 when no style is loaded and Float.MAX_VALUE when no layer qualifies. Only PTR
    // layers with a positive minZoom count. Outline, fill, fill-extrusion and mark-my-car layers
    // are left out.
    private fun computeMinZoom(): Float {
        var minimumZoom: Float = Float.MAX_VALUE

        val mapboxMap: Reference<MapLibreMap>? = fragmentRef.get()?.getMapFragment()?.getMapBoxMap()
        val mapBoxStyle = mapboxMap?.get()?.style

        if (mapBoxStyle == null) {
            Plog.w("style is null")
            return 0f
        }

        for (layer in mapBoxStyle.layers) {
            if (!layer.isPTRLayer)
                continue

            if (layer.minZoom <= 0) // If the minZoom is set to 0 then we don't really have anything we can use here
                continue

            val notMatches = layer.id.contains("building-outline")
                    || layer.id.contains("site-outline")
                    || layer is FillLayer
                    || layer is FillExtrusionLayer
                    || layer.isMarkMyCarLayer
            if (notMatches) {
                continue
            }

            minimumZoom = minOf(minimumZoom, layer.minZoom)
        }

        return minimumZoom
    }

    fun arrangeZoomLevels(sitePixelSize: Double, smallestBuildingPixelSize: Double) {
        val mapBoxMap: Reference<MapLibreMap>? = fragmentRef.get()?.getMapFragment()?.getMapBoxMap();
        val mapBoxStyle = mapBoxMap?.get()?.style;
        if (mapBoxStyle == null) {
            Plog.w("Style is null. Cannot arrange zoom levels!");
            return
        }

        val buildingLayer: Layer? = getBuildingOutlineLayer();
        if (buildingLayer == null) {
            Plog.w("Building outline layer `fill_building-outline_ptr` does not exist in the style. Cannot arrange zoom levels!")
            return
        }

        //Case 1: Building outline is already limited below the calculated value
        if (buildingLayer.maxZoom < smallestBuildingPixelSize) {
            Plog.i(
                "Building outline layer's maximum zoom level `" + buildingLayer.maxZoom
                        + "` is already less than calculated value `" + smallestBuildingPixelSize + "`. No need to rearrange zoom levels."
            );
            return
        }

        //Case 2: Arrange zoom levels
        val minZoomlevel = computeMinZoom();
        val pointr: Pointr? = Pointr.getPointr()
        // Missing configuration counts as enabled.
        val enableDynamicMinimumZoomLevel: Boolean = pointr?.getConfigurationManager()
            ?.getGlobalConfiguration()?.userInterfaceConfiguration
            ?.enableDynamicMinimumZoomLevel ?: true
        //Arrange site outline
        val siteOutlineMinZoom = 0f
        // The 0.1 margin keeps each outline's limit just below its computed value. For example,
        // sitePixelSize 17.0 gives the site outline a range of 0 to 16.9.
        val maxzoom = sitePixelSize.toFloat() - 0.1f
        val limittedMaxZoom = smallestBuildingPixelSize.toFloat() - 0.1f

        if (enableDynamicMinimumZoomLevel) {
            fragmentRef
                .get()
                ?.getMapFragment()
                ?.let {
                    // This only lowers the fragment's minimum zoom and never raises it. With
                    // maxzoom 16.9, a minimum of 17 becomes 16.9 and a minimum of 15 stays.
                    if (it.getMinimumZoomLevel() > maxzoom.toDouble()) {
                        it.setMinimumZoomLevel(maxzoom.toDouble())
                    }
                }
        }

        //Arrange max & min zoom level in both SDK and MapLibre
        val minZoomDelta = minZoomlevel - limittedMaxZoom

        val mapLibreLayers = mapBoxStyle.layers

        // The branches are exclusive and checked in this order. Outline layers get fixed ranges
        // instead of the shift even when they are PTR layers. Only layers not matched earlier
        // reach the mark-my-car branch.
        for (layer in mapLibreLayers) {
            if (layer.id.contains("site-outline")) {
                layer.minZoom = siteOutlineMinZoom
                layer.maxZoom = maxzoom
            } else if (layer.id.contains("building-outline")) {
                layer.minZoom = siteOutlineMinZoom
                layer.maxZoom = limittedMaxZoom
            } else if (layer.isPTRLayer) {
                // Layers already at the 24 ceiling keep it, and layers starting at 0 keep 0.
                // Shifted values are clamped to the range 0 to 24.
                if (layer.maxZoom < 24f) {
                    layer.maxZoom = Math.min(layer.maxZoom - minZoomDelta, 24f)
                }
                if (layer.minZoom > 0f) {
                    layer.minZoom = Math.max(layer.minZoom - minZoomDelta, 0f)
                }
            } else if (layer.id == "buildings" || layer.id == "buildings-3D" || layer.id == "meta-buildings") {
                layer.minZoom = 0f
                layer.maxZoom = limittedMaxZoom
            } else if (layer.isMarkMyCarLayer) {
                // Mark-my-car layers start at the same zoom where building outlines stop.
                layer.minZoom = limittedMaxZoom
                layer.maxZoom = 24f
            }
        }
    }

    override fun onDataManagerStartDataManagementForSite(site: Site, hasSavedData: Boolean) {
        super.onDataManagerStartDataManagementForSite(site, hasSavedData)

        // A site is marked loading only when it is the current site and has saved data. If its
        // content is ready the UI gets UPDATING. Otherwise, including when no data manager exists,
        // it gets PREPARING.
        if (site == currentSite && hasSavedData) {
            siteLoadingStates[site.internalIdentifier] = true
            val dataManger = Pointr.getPointr()?.getDataManager()
            val areSitedownloaded =
                Pointr.getPointr()?.let { pointr ->
                    dataManger?.isSiteContentReady(site = site)
                }

            fragmentRef.get()?.advertise { listener ->
                if (listener is MapWidgetEventsListener) {
                    listener.onMapLoadStateUpdate(if (areSitedownloaded == true) PtrDataLoadState.UPDATING else PtrDataLoadState.PREPARING)
                }
            }
        }
    }

    private fun updateLevelSelectorView(
        level: Level,
        widget: PTRMapWidgetFragment
    ) {
        val mapFragment = widget.getMapFragment()
        val currentLocation =
            mapFragment?.getLocationWorker()?.getCurrentLocation()
        // True only when a location exists and is on this level.
        val sameAsCurrentLevel = currentLocation?.let { location ->
            location.level == level
        } == true

        val newLevelModel =
            LevelViewModel(level, sameAsCurrentLevel, true)
        widget.getMapWidgetBinding()?.let { uiBinding ->
            uiBinding.levelSelectorView.setSelectedLevelModel(newLevelModel)

            val levelSelectorWorker = widget.getMapFragment()?.getLevelSelectorWorker()
            if (levelSelectorWorker != null) {
                LevelSelectorWorker.getLevels(widget.getBuilding(), widget.getLevel(), widget.getLastCalculatedLocation())
                    ?.let { levels ->
                        uiBinding.levelSelectorView.updateLevelsList(levels)
                    }
            }
        }
    }

    private fun onSiteFocusResult(
        site: Site?,
        callback: ((PTRBaseError?) -> Unit)?,
        error: PTRBaseError?
    ) {
        if (currentSite == site) {
            callback?.invoke(error)
            return
        }
        // This runs only when the site changed while focusing. showLevel with null sets the
        // current level, building and site to null, including the default level chosen at the
        // start of showSite. lastLevel still keeps that level. For a non-null site, changeSite
        // then always sets it and requests its data.
        showLevel(
            level = null,
            shouldZoomLevel = false
        )
        changeBuilding(building = null, callback = null)

        changeSite(site)
        callback?.invoke(error)
    }

    private fun updateLayerLevels(level: Level, mapboxMapLocal: MapLibreMap) {
        /*Update levels for all PTR & Mapbox Location layers except the site and building outlines*/
        mapboxMapLocal.style?.let {
            for (layer in it.layers) {
                val shouldUpdateLevel =
                    (layer.isPTRLayer || layer.isMapboxLocationLayer) && !layer.id.contains(
                        "building-outline"
                    ) && !layer.id.contains(
                        "site-outline"
                    )

                if (shouldUpdateLevel) {
                    layer.updateLevel(level)
                }
            }
        }
    }

    private fun updateLocationLayerLevels(level: Level, mapboxMapLocal: MapLibreMap) {
        /*Update levels for the Mapbox Location layers only*/
        mapboxMapLocal.style?.layers
            ?.filter { it.isMapboxLocationLayer }
            ?.forEach { it.updateLevel(level) }
    }

    fun focusOnLevel(level: Level?, callback: ((PTRBaseError?) -> Unit)? = null) {
        // A null level returns without invoking the callback.
        if (level == null) return
        focusLevelOnBounds(
            level = level,
            shouldZoomLevel = true,
            shouldAutoFocus = false,
            type = PTRMapAnimationType.none,
            passedSWPadding = -1.0,
            passedENPadding = -1.0,
            callback = callback
        )

    }
}
