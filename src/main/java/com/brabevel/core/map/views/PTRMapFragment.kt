package com.brabevel.core.map.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brabevel.CameraController
import com.brabevel.FragmentReadyTaskHandler
import com.brabevel.LevelSelectorWorker
import com.brabevel.LocationWorker
import com.brabevel.TrackingModeWorker
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.isMarkMyCarLayer
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.Path
import com.brabevel.core.pathfinding.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * Shows a site's map: a [MapView] with the style the maps content server gives for the site and,
 * on it, the caller's layers and POI features, the car, the current path and the camera moves of
 * [CameraController]. Layer and feature changes wait until the map and its style are ready, then
 * run on the main thread and call back there. Its listeners hear when the style has loaded or could
 * not be, and of taps on a building or a site.
 */
class PTRMapFragment : Fragment() {

    /**
     * The area of a site kept for use offline, and the zoom levels it is kept for.
     */
    class OfflineRegion(val bounds: BoundingBox, val minZoom: Double, val maxZoom: Double)

    private val executor = PointrExecutor(PTRMapFragment::class.java.name)
    private val fragmentReadyTaskHandler = FragmentReadyTaskHandler()
    private val locationWorker = LocationWorker()
    private val trackingModeWorker = TrackingModeWorker()
    private val listeners = PTRAdvertiserImpl<MapEventsListener>()
    private val offlineRegions = ConcurrentHashMap<Int, OfflineRegion>()

    // The POI features added to each source, by source id; used on the main thread only.
    private val addedFeatures = mutableMapOf<String, MutableList<Feature>>()
    private var mapView: MapView? = null
    private var mapRef: WeakReference<MapLibreMap>? = null
    private var styleSite: Site? = null
    private var styleJson: String? = null

    @Volatile
    private var minimumZoomLevel = DEFAULT_MINIMUM_ZOOM_LEVEL

    @Volatile
    private var highlightedPoi: Poi? = null

    /**
     * False while the camera flies over to what is shown.
     */
    @Volatile
    internal var flyoverFinished = true

    @get:JvmName("levelSelectorWorkerInstance")
    val levelSelectorWorker = LevelSelectorWorker()

    @get:JvmName("mapBoxMapReference")
    val mapBoxMap: Reference<MapLibreMap>?
        get() = mapRef

    /**
     * The path shown on the map. A new path starts a new [currentPathSession]; null takes the path
     * off the map and leaves the session to be aborted.
     */
    @Volatile
    var currentPath: Path? = null
        set(value) {
            field = value
            if (value != null) {
                currentPathSession?.abort()
                currentPathSession = PathSession(value, ::endPathSession)
            }
            fragmentReadyTaskHandler.handle { drawPath() }
        }

    @Volatile
    var currentPathSession: PathSession? = null
        private set

    fun getMapBoxMap(): Reference<MapLibreMap>? = mapRef

    fun getMapView(): MapView? = mapView

    fun getLevelSelectorWorker(): LevelSelectorWorker = levelSelectorWorker

    fun getFragmentReadyTaskHandler(): FragmentReadyTaskHandler = fragmentReadyTaskHandler

    fun getLocationWorker(): LocationWorker = locationWorker

    fun getTrackingModeWorker(): TrackingModeWorker = trackingModeWorker

    fun getHighlightedPoi(): Poi? = highlightedPoi

    fun setHighlightedPoi(poi: Poi?) {
        highlightedPoi = poi
    }

    fun isFlyoverFinish(): Boolean = flyoverFinished

    fun getMinimumZoomLevel(): Double = minimumZoomLevel

    fun setMinimumZoomLevel(zoomLevel: Double) {
        minimumZoomLevel = zoomLevel
        executor.runOnUiThread { mapRef?.get()?.setMinZoomPreference(zoomLevel) }
    }

    fun addListener(listener: MapEventsListener) = listeners.addListener(listener)

    fun removeListener(listener: MapEventsListener) = listeners.removeListener(listener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapView(requireContext()).also { mapView = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as MapView).getMapAsync { map ->
            mapRef = WeakReference(map)
            map.setMinZoomPreference(minimumZoomLevel)
            map.addOnMapClickListener(::onMapClick)
            CameraController.setMapFragment(this)
            applyStyle()
        }
    }

    override fun onStart() {
        super.onStart()
        Pointr.getPointr()?.positionManager?.let { locationWorker.start(it) }
    }

    override fun onStop() {
        locationWorker.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        fragmentReadyTaskHandler.setReady(false)
        CameraController.clearMapFragment(this)
        mapRef = null
        mapView = null
        super.onDestroyView()
    }

    /**
     * Shows the style of [site], loaded from the maps content server, unless it is shown or loading
     * already. Until it has loaded, layer and feature changes wait.
     */
    fun loadSiteStyle(site: Site) {
        executor.runOnUiThread {
            if (site == styleSite) return@runOnUiThread
            styleSite = site
            styleJson = null
            fragmentReadyTaskHandler.setReady(false)
            val pointr = Pointr.getPointr() ?: run {
                Plog.e("The SDK is not set up: no map style for site ${site.title}")
                styleSite = null
                return@runOnUiThread
            }
            executor.runOnBackground {
                val json = try {
                    pointr.contentService.get("/sites/${site.internalIdentifier}/style").toString()
                } catch (e: Exception) {
                    Plog.e("Couldn't load the map style of site ${site.title}: ${e.message}")
                    null
                }
                executor.runOnUiThread {
                    if (styleSite != site) return@runOnUiThread
                    if (json == null) failToLoad()
                    styleJson = json
                    applyStyle()
                }
            }
        }
    }

    private fun applyStyle() {
        val map = mapRef?.get() ?: return
        val json = styleJson ?: return
        try {
            map.setStyle(Style.Builder().fromJson(json)) {
                if (mapRef?.get() !== map) return@setStyle
                addedFeatures.clear()
                fragmentReadyTaskHandler.setReady(true)
                listeners.advertise { it.mapDidEndLoading(this) }
            }
        } catch (e: Exception) {
            Plog.e("Couldn't read the map style of site ${styleSite?.title}: ${e.message}")
            failToLoad()
        }
    }

    private fun failToLoad() {
        styleSite = null
        listeners.advertise { it.mapDidFailToLoad(this, PTRError(PTRUIError.MapNotLoaded)) }
    }

    /**
     * A tap inside a building of a site is a tap on the building, elsewhere inside the site one on
     * the site.
     */
    private fun onMapClick(point: LatLng): Boolean {
        val geoPoint = GeoPoint(point.latitude, point.longitude)
        val site = Pointr.getPointr()?.siteManager?.sites?.firstOrNull { it.boundingBox?.contains(geoPoint) == true }
            ?: return false
        val building = site.buildings.firstOrNull { it.boundingBox?.contains(geoPoint) == true }
        if (building != null) {
            listeners.advertise { it.mapDidReceiveTapOnBuilding(this, building) }
        } else {
            listeners.advertise { it.mapDidReceiveTapOnSite(this, site) }
        }
        return true
    }

    private fun style(): Style? = mapRef?.get()?.style

    /**
     * Keeps the site's area for use offline, down to the map's present minimum zoom.
     */
    fun createOfflineRegion(site: Site) {
        val bounds = site.boundingBox ?: run {
            Plog.w("Site ${site.title} has no bounds: no offline region")
            return
        }
        offlineRegions[site.internalIdentifier] = OfflineRegion(bounds, minimumZoomLevel, MAX_ZOOM_LEVEL)
    }

    fun getOfflineRegion(site: Site): OfflineRegion? = offlineRegions[site.internalIdentifier]

    /**
     * Adds the symbol layer on top of the map, with an empty source of its own of the same id.
     */
    fun addLayer(layer: PTRMapSymbolLayer, callback: (success: Boolean, errorMessage: String?) -> Unit) {
        fragmentReadyTaskHandler.handle {
            val style = style() ?: return@handle callback(false, MAP_NOT_READY)
            if (style.getLayer(layer.identifier) != null) {
                return@handle callback(false, "Layer `${layer.identifier}` is on the map already")
            }
            if (style.getSource(layer.identifier) == null) style.addSource(GeoJsonSource(layer.identifier))
            style.addLayer(SymbolLayer(layer.identifier, layer.identifier))
            callback(true, null)
        }
    }

    /**
     * Takes the layer off the map, and the source of its own with it.
     */
    fun removeLayer(identifier: String, callback: (success: Boolean, errorMessage: String?) -> Unit) {
        fragmentReadyTaskHandler.handle {
            val style = style() ?: return@handle callback(false, MAP_NOT_READY)
            val layer = style.getLayer(identifier) ?: return@handle callback(false, "Layer `$identifier` is not on the map")
            style.removeLayer(layer)
            if (layer.sourceId == identifier) {
                style.removeSource(identifier)
                addedFeatures.remove(identifier)
            }
            callback(true, null)
        }
    }

    /**
     * Puts the POIs on the layer as point features with their "id", "externalId" and the
     * "sid", "bid" and "lvl" of their site, building and level.
     */
    fun addFeatures(features: List<Poi>, layerIdentifier: String, callback: (success: Boolean, errorMessage: String?) -> Unit) {
        fragmentReadyTaskHandler.handle {
            val style = style() ?: return@handle callback(false, MAP_NOT_READY)
            val source = style.getLayer(layerIdentifier)?.let { style.getSourceAs<GeoJsonSource>(it.sourceId) }
                ?: return@handle callback(false, "Layer `$layerIdentifier` is not on the map")
            val added = features.map { it.toFeature() }
            addedFeatures.getOrPut(source.id) { mutableListOf() }.addAll(added)
            source.setGeoJson(FeatureCollection.fromFeatures(source.querySourceFeatures(null) + added))
            callback(true, null)
        }
    }

    /**
     * Takes every feature [addFeatures] put on the map off it.
     */
    fun removeAllFeatures(callback: (success: Boolean, errorMessage: String?) -> Unit) {
        fragmentReadyTaskHandler.handle {
            val style = style() ?: return@handle callback(false, MAP_NOT_READY)
            for ((sourceId, added) in addedFeatures) {
                style.getSourceAs<GeoJsonSource>(sourceId)?.remove(added)
            }
            addedFeatures.clear()
            callback(true, null)
        }
    }

    /**
     * Puts the car on the style's mark-my-car layers.
     */
    fun addMarkCarFeature(feature: Feature) {
        fragmentReadyTaskHandler.handle {
            carSource()?.let { it.setGeoJson(FeatureCollection.fromFeatures(it.querySourceFeatures(null) + feature)) }
        }
    }

    fun removeMarkCarFeature(features: List<Feature>) {
        fragmentReadyTaskHandler.handle { carSource()?.remove(features) }
    }

    /**
     * Shows or hides the style's mark-my-car layers.
     */
    fun setMarkCarLayersVisible(visible: Boolean) {
        fragmentReadyTaskHandler.handle {
            val visibility = PropertyFactory.visibility(if (visible) Property.VISIBLE else Property.NONE)
            style()?.layers?.filter { it.isMarkMyCarLayer }?.forEach { it.setProperties(visibility) }
        }
    }

    private fun carSource(): GeoJsonSource? =
        style()?.getSourceAs<GeoJsonSource>(MARK_MY_CAR_SOURCE)
            ?: null.also { Plog.w("The map style has no `$MARK_MY_CAR_SOURCE` source") }

    private fun GeoJsonSource.remove(features: List<Feature>) =
        setGeoJson(FeatureCollection.fromFeatures(querySourceFeatures(null) - features.toSet()))

    /**
     * Centres the map on the point, animated.
     */
    fun zoomToLocation(point: GeoPoint) {
        CameraController.focusOnLocation(lat = point.lat, lon = point.lon, animate = true) { error ->
            if (error != null) Plog.w("Couldn't zoom to ${point.lat}, ${point.lon}")
        }
    }

    /**
     * Draws the current path as a line on a layer of the SDK's own, above the others.
     */
    private fun drawPath() {
        val style = style() ?: return
        val source = style.getSourceAs<GeoJsonSource>(PATH_LAYER) ?: GeoJsonSource(PATH_LAYER).also {
            style.addSource(it)
            style.addLayer(LineLayer(PATH_LAYER, PATH_LAYER))
        }
        val points = currentPath?.points.orEmpty().map { Point.fromLngLat(it.lon, it.lat) }
        val line = if (points.size < 2) emptyList() else listOf(Feature.fromGeometry(LineString.fromLngLats(points)))
        source.setGeoJson(FeatureCollection.fromFeatures(line))
    }

    /**
     * A session that ends takes its path off the map if it is still the current one.
     */
    private fun endPathSession(session: PathSession) {
        if (currentPathSession === session) currentPathSession = null
        if (currentPath === session.path) currentPath = null
    }

    private fun Poi.toFeature(): Feature = Feature.fromGeometry(Point.fromLngLat(location.lon, location.lat)).apply {
        addNumberProperty("id", id)
        addStringProperty("externalId", externalIdentifier)
        addNumberProperty("sid", location.siteIdentifier)
        addNumberProperty("bid", location.buildingIdentifier)
        addNumberProperty("lvl", location.levelIndex)
    }

    companion object {
        const val MARK_MY_CAR_SOURCE = "mark-my-car"
        const val PATH_LAYER = "ptr-path"
        private const val MAP_NOT_READY = "The map is not ready"
        private const val DEFAULT_MINIMUM_ZOOM_LEVEL = 16.0
        private const val MAX_ZOOM_LEVEL = 24.0
    }
}
