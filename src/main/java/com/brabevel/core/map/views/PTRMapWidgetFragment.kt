/*
 * Hosts a site map inside a widget view. A PTRMapFragment goes into a child container, as does a
 * PTRSearchFragment unless search is turned off; the buttons are tied to their handlers, and map
 * events pass on to the widget's listeners. Each show action first goes through whenStarted, which
 * holds it until onStart has made the focus controller. It then goes through onSiteMap, which asks
 * the map fragment for the site's style and runs the action once that style is ready, or hands the
 * load error to the completion; onSiteContent also waits for the site's POIs and path graph.
 * Errors reach completions as text through fail, which logs them first. The saved car is a GeoJSON
 * point on Pointr's myCarFeature carrying sid, bid and lvl, from which its Location is rebuilt.
 */
package com.brabevel.core.map.views

import android.content.res.ColorStateList
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brabevel.BlueDotLocationEngine
import com.brabevel.CameraController
import com.brabevel.MapWidgetFocusController
import com.brabevel.SiteBuildingGeometryManager
import com.brabevel.core.R
import com.brabevel.core.databinding.PtrMapWidgetBinding
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.ExitButtonEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.handlers.TrackingModeEventsHandler
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkPathfindingAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point

/**
 * The map widget: a site's map with a level selector, a search, a tracking-mode control, an exit
 * button and short messages. Its show actions wait until the map shows the site's style, then end
 * with their completion on the main thread: null, or the error text. Its listeners hear the map's
 * events, the load state of the site's content and the location shown on the map.
 */
class PTRMapWidgetFragment : Fragment() {

    /**
     * Holds listeners of any PTRListener kind. forward and onMarkMyCarDetailsEvent pick out the
     * ones they serve by casting, so one object may implement several listener interfaces, and the
     * others are skipped by those two.
     */
    private val listeners = PTRAdvertiserImpl<PTRListener>()
    /**
     * Set in onCreateView and nulled in onDestroyView. Every use goes through a null check, so
     * calls made while the view is gone change nothing on screen.
     */
    private var binding: PtrMapWidgetBinding? = null
    /**
     * Stays null when the configuration turns search off, and again after the view is gone.
     */
    private var searchFragmentInstance: PTRSearchFragment? = null
    /**
     * A new handler is built in onViewCreated for each view, bound to this widget.
     */
    private var trackingModeEventsHandler: TrackingModeEventsHandler? = null
    /**
     * Rebuilt by showComponents after each style load and dropped in onDestroyView. Before it is
     * dropped or replaced, it is removed from the position manager and its animations are
     * cancelled, so only the latest engine follows positions.
     */
    private var blueDotLocationEngine: BlueDotLocationEngine? = null
    // Actions asked for before the map could take them.
    private val pendingActions = mutableListOf<() -> Unit>()
    // The completions of actions waiting for the map's style, told when it fails to load.
    private val waitingCompletions = mutableListOf<(String?) -> Unit>()
    /**
     * Messages waiting to be shown, oldest first. Together with shownToast, it is what the type
     * check in queueToastMessageModel compares against. It is touched only from the main thread:
     * directly, or through a view post.
     */
    private val toastQueue = ArrayDeque<ToastMessageModel>()
    /**
     * The message on screen, or null when none is shown. A new message starts the show chain only
     * while this is null.
     */
    private var shownToast: ToastMessageModel? = null
    /**
     * Kept in a field so that onDestroyView passes removeLevelListener the very instance that
     * onStart gave to addLevelListener.
     */
    private val levelListener: (Level) -> Unit = { blueDotLocationEngine?.notifyMapLevelChanged() }

    @get:JvmName("mapFragmentProperty")
    val mapFragment = PTRMapFragment()

    /**
     * Used by whenStarted, queueToastMessageModel and onSiteContent to move work onto the main
     * thread.
     */
    @get:JvmName("executorProperty")
    val executor = PointrExecutor(PTRMapWidgetFragment::class.java.name)

    /**
     * Set only by newInstance, before any view exists. When it is null, the `!= false` checks show
     * search and the exit button, while the `== true` check hides the mark-my-car button.
     */
    @get:JvmName("widgetConfigProperty")
    var widgetConfig: PTRMapWidgetConfiguration? = null
        private set

    @get:JvmName("mapWidgetBindingProperty")
    val mapWidgetBinding: PtrMapWidgetBinding?
        get() = binding

    @get:JvmName("searchFragmentProperty")
    val searchFragment: PTRSearchFragment?
        get() = searchFragmentInstance

    /**
     * Null before onStart has made the focus controller, and again after the view is gone.
     */
    @get:JvmName("levelProperty")
    val level: Level?
        get() = mapDataWorker?.getCurrentLevel()

    /**
     * Keeps the site, building and level shown in step; exists from the start until the view goes.
     */
    internal var mapDataWorker: MapWidgetFocusController? = null
        private set

    /**
     * When this is left null, each exit click builds a default ExitButtonEventsHandler for that
     * click.
     */
    var exitButtonEventsHandler: ExitButtonEventsHandler? = null

    /**
     * Hears the mark-my-car events first; the listeners hear them after it.
     */
    var markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? = MarkMyCarDetailsEventsHandler(this)

    /**
     * True once the controls were shown over a loaded map.
     */
    var didShowComponents = false
        private set

    val trackingToastDurationInMs = 2_000L

    /**
     * The POI whose details are shown.
     */
    var poiDetails: PoiDetailsModel? = null
        /**
         * Written only by showPoiDetails, which stores whatever the focus controller returns for
         * the POI, null included.
         */
        private set

    /**
     * The only listener the widget adds to its map fragment. It relays each map event to those
     * widget listeners that are MapEventsListener.
     */
    private val mapEvents = object : MapEventsListener {
        override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
            // The controls are shown before the listeners hear that loading ended, so they find
            // them visible.
            showComponents()
            forward { it.mapDidEndLoading(mapFragment) }
        }

        override fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) =
            forward { it.mapDidReceiveTapOnBuilding(mapFragment, building) }

        override fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) =
            forward { it.mapDidReceiveTapOnSite(mapFragment, site) }

        override fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
            // The list is copied and cleared before any completion runs. A completion that starts
            // a new show action adds to a fresh list rather than to the one being walked. Their
            // onSiteMap tasks later find their entry gone and skip the action.
            val waiting = waitingCompletions.toList()
            waitingCompletions.clear()
            waiting.forEach { it(ptrError.ptrUIError?.message) }
            forward { it.mapDidFailToLoad(mapFragment, ptrError) }
        }
    }

    init {
        // Added once per widget instance, since mapFragment lives as long as the widget.
        mapFragment.addListener(mapEvents)
    }

    fun getMapFragment(): PTRMapFragment = mapFragment

    fun getExecutor(): PointrExecutor = executor

    fun getWidgetConfig(): PTRMapWidgetConfiguration? = widgetConfig

    fun getMapWidgetBinding(): PtrMapWidgetBinding? = binding

    fun getSearchFragment(): PTRSearchFragment? = searchFragmentInstance

    fun getLevel(): Level? = level

    fun getBuilding(): Building? = mapDataWorker?.getCurrentBuilding()

    /**
     * Comes from the map fragment's location worker, which follows the position manager only
     * between that fragment's onStart and onStop.
     */
    fun getLastCalculatedLocation(): CalculatedLocation? = mapFragment.getLocationWorker().getCurrentLocation()

    fun getTrackingModeEventsHandler(): TrackingModeEventsHandler? = trackingModeEventsHandler

    fun addListener(listener: PTRListener) = listeners.addListener(listener)

    fun removeListener(listener: PTRListener) = listeners.removeListener(listener)

    fun advertise(block: (PTRListener) -> Unit) = listeners.advertise(block)

    /**
     * Hands block only to listeners that are MapEventsListener; others are passed over.
     */
    private fun forward(block: (MapEventsListener) -> Unit) = advertise { (it as? MapEventsListener)?.let(block) }

    /**
     * Puts the widget into the container, replacing what is there; null when the manager is gone.
     */
    fun show(fragmentManager: FragmentManager, containerViewId: Int): PTRMapWidgetFragment? {
        // A destroyed manager cannot take a transaction, so the caller gets null and nothing is
        // shown.
        if (fragmentManager.isDestroyed) return null
        // Runs synchronously and is allowed after the host's state was saved; whatever sat in the
        // container is replaced by this widget.
        fragmentManager.beginTransaction().replace(containerViewId, this).commitNowAllowingStateLoss()
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PtrMapWidgetBinding.inflate(inflater, container).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // The map and, when allowed, the search go into their containers in one transaction.
        // commitNow runs it synchronously, before the buttons are wired.
        val transaction = childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment)
        if (widgetConfig?.isSearchEnabled != false) {
            transaction.replace(R.id.search_container, PTRSearchFragment().also { searchFragmentInstance = it })
        }
        transaction.commitNow()
        trackingModeEventsHandler = TrackingModeEventsHandler(this)
        // Hidden only when a configuration turns the exit button off explicitly.
        binding.exitButton.visibility = if (widgetConfig?.exitButtonShown != false) View.VISIBLE else View.GONE
        // Reads exitButtonEventsHandler at click time, so a handler set after the view was made
        // still takes effect.
        binding.exitButton.setOnClickListener {
            (exitButtonEventsHandler ?: ExitButtonEventsHandler()).onExitClicked(this, binding.exitButton)
        }
        binding.trackingModeButton.setOnClickListener { trackingModeEventsHandler?.onTrackingModeButtonClicked() }
        // Before onStart has made the focus controller, or after the view is gone, a picked level
        // is ignored.
        binding.levelSelectorView.onLevelSelected = { mapDataWorker?.showLevel(it) }
        binding.markMyCarBottomSheet.mapWidget = this
        // Shown only when a configuration turns mark-my-car on explicitly.
        binding.markMyCarButton.visibility = if (widgetConfig?.isMarkMyCarEnabled == true) View.VISIBLE else View.GONE
        binding.markMyCarButton.setOnClickListener {
            // With no saved car, the click starts marking; with one, it selects the saved car.
            onMarkMyCarDetailsEvent(if (Pointr.getPointr()?.myCarFeature == null) MarkMyCarDetailsEvent.Mark else MarkMyCarDetailsEvent.Select)
        }
    }

    /**
     * The map's view exists by now: the focus controller starts with it, then the actions waiting.
     */
    override fun onStart() {
        // onStart can run many times for one view. The null check makes one focus controller per
        // view, and onDestroyView clears it so the next view gets a new one.
        super.onStart()
        if (mapDataWorker != null) return
        mapDataWorker = MapWidgetFocusController(this, SiteBuildingGeometryManager(requireContext())).also {
            Pointr.getPointr()?.dataManager?.addListener(it)
            it.addLevelListener(levelListener)
        }
        // mapDataWorker is set before the queued actions run, so any whenStarted call they make
        // runs at once instead of queueing again. The list is copied and cleared first, so none
        // run twice.
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
    }

    override fun onDestroyView() {
        // Undoes what onStart set up: the controller stops hearing the data manager and level
        // changes, and its jobs are cancelled.
        mapDataWorker?.let {
            Pointr.getPointr()?.dataManager?.removeListener(it)
            it.removeLevelListener(levelListener)
            it.cancelJobs()
        }
        mapDataWorker = null
        blueDotLocationEngine?.let { Pointr.getPointr()?.positionManager?.removeListener(it); it.cancelAnimations() }
        blueDotLocationEngine = null
        binding = null
        searchFragmentInstance = null
        // Reset so that the first style load on the next view shows the controls again.
        didShowComponents = false
        super.onDestroyView()
    }

    /**
     * Once a style has loaded: the controls and the saved car show, and a new blue dot follows the
     * position manager.
     */
    private fun showComponents() {
        // Nothing happens once the view is gone.
        binding?.componentContainer?.visible() ?: return
        // Puts the saved car back on the map after each style load.
        Pointr.getPointr()?.myCarFeature?.let { mapFragment.addMarkCarFeature(it) }
        didShowComponents = true
        val positionManager = Pointr.getPointr()?.positionManager
        // The old engine stops listening before a new one starts, so repeated style loads leave a
        // single blue dot engine.
        blueDotLocationEngine?.let { positionManager?.removeListener(it); it.cancelAnimations() }
        blueDotLocationEngine = BlueDotLocationEngine(this).also { positionManager?.addListener(it) }
    }

    fun setComponentContainerBottomMargin(bottomMargin: Int) {
        // Only margin layout params are changed; the left, top and right margins keep their
        // values.
        val container = binding?.componentContainer ?: return
        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            container.setMargins(it.leftMargin, it.topMargin, it.rightMargin, bottomMargin)
        }
    }

    /**
     * Ends the route being followed, which takes it off the map.
     */
    fun cancelNavigation() {
        mapFragment.currentPathSession?.abort()
    }

    /**
     * Shows the control in the theme colour while the map follows the user, and moves the camera
     * to the user when it starts to.
     */
    internal fun onTrackingModeChanged() {
        // The control is drawn selected, in the theme colour with background-coloured text, while
        // tracking is on, and in plain foreground colour otherwise.
        val isTracking = mapFragment.getTrackingModeWorker().isTrackingActive()
        binding?.trackingModeButton?.apply {
            isSelected = isTracking
            setTextColor(if (isTracking) PTRTheme.defaultBackgroundColor.baseColor else PTRTheme.defaultForegroundColor.baseColor)
            backgroundTintList = if (isTracking) ColorStateList.valueOf(PTRTheme.defaultThemeColor.baseColor) else null
        }
        blueDotLocationEngine?.notifyTrackingModeChanged()
        val location = getLastCalculatedLocation()
        // The camera moves only when tracking is on and the last location is geo-valid. Its result
        // is ignored.
        if (isTracking && location?.isGeoValid == true) {
            CameraController.focusOnLocation(lat = location.lat, lon = location.lon, animate = true) {}
        }
    }

    /**
     * Shows the message after those queued before it, unless one of its type is shown or waiting.
     */
    fun queueToastMessageModel(model: ToastMessageModel) = executor.runOnUiThread {
        // Duplicates are judged by type alone: queuing a message of type T while another T is
        // shown or waiting drops the new one, even if its text differs.
        if (shownToast?.type == model.type || toastQueue.any { it.type == model.type }) return@runOnUiThread
        toastQueue.addLast(model)
        // Starts the show chain only when nothing is on screen. Otherwise the running chain
        // reaches this message once those before it are done.
        if (shownToast == null) showNextToast()
    }

    private fun showNextToast() {
        // With the view gone, there is no place to show messages, so all waiting messages are
        // dropped.
        val toastView = binding?.toastView ?: return toastQueue.clear()
        val model = toastQueue.removeFirstOrNull() ?: return
        shownToast = model
        toastView.text = model.writtenMessage
        toastView.setTextColor(model.textColor)
        // A message without its own background gets a rounded shape with the given corner radius,
        // filled with the theme background colour.
        toastView.background = model.backgroundDrawable ?: GradientDrawable().apply {
            cornerRadius = model.cornerRadius.toFloat()
            setColor(PTRTheme.defaultBackgroundColor.baseColor)
        }
        toastView.visible()
        // After durationMs, the message is hidden and the slot freed. Its callback runs before the
        // next message is picked, so a message the callback queues waits behind those already
        // queued.
        toastView.postDelayed({
            toastView.gone()
            shownToast = null
            model.functionToRunOnDismissSuccess()
            showNextToast()
        }, model.durationMs)
    }

    fun showSite(
        siteExternalId: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        // findSite has already reported a missing site to the completion.
        val site = findSite(siteExternalId, completion) ?: return
        showSiteOnMap(site, animationType, completion)
    }

    /**
     * The site by its internal identifier.
     */
    fun showSite(
        siteIdentifier: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        // Looks the site up by its internal identifier instead of its external one.
        val site = Pointr.getPointr()?.siteManager?.getSite(siteIdentifier)
            ?: return fail(completion, "Site `$siteIdentifier` does not exist.")
        showSiteOnMap(site, animationType, completion)
    }

    /**
     * A controller error reaches the completion as its text; success reaches it as null.
     */
    private fun showSiteOnMap(site: Site, animationType: PTRMapAnimationType, completion: ((String?) -> Unit)?) =
        onSiteMap(site, completion) { worker ->
            worker.showSite(site, animationType = animationType) { completion?.invoke(it?.text()) }
        }

    /**
     * Shows the building's default level and focuses the building; the camera moves without
     * animation.
     */
    fun showBuilding(
        siteExternalId: String,
        buildingExternalId: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        // Each lookup that fails reports its own message and stops; nothing waits for the map in
        // that case.
        val site = findSite(siteExternalId, completion) ?: return
        val building = site.buildings.firstOrNull { it.externalIdentifier == buildingExternalId }
            ?: return fail(completion, "Building `$buildingExternalId` does not exist within site `${site.title}`.")
        // animationType is used only in this log line.
        Plog.v("Show building ${building.title} ($animationType)")
        // The building's default level, or else its first level, is shown without focusing it. The
        // building is then focused, and that result goes to the completion.
        onSiteMap(site, completion) { worker ->
            worker.showLevel(building.defaultLevel ?: building.levels?.firstOrNull(), shouldFocusLevel = false)
            worker.showBuilding(building) { completion?.invoke(it?.text()) }
        }
    }

    fun showLevel(
        siteExternalId: String,
        buildingExternalId: String,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        // Site, building and level are checked in that order. For example, level 7 of a building
        // with levels 0 to 3 fails with the level message before any map work starts.
        val site = findSite(siteExternalId, completion) ?: return
        val building = site.buildings.firstOrNull { it.externalIdentifier == buildingExternalId }
            ?: return fail(completion, "Building `$buildingExternalId` does not exist within site `${site.title}`.")
        val level = building.levels?.firstOrNull { it.index == levelIndex }
            ?: return fail(completion, "Level `$levelIndex` does not exist within building `${building.title}`.")
        // The level is shown with its building focused.
        showLevel(level, animationType, true, completion)
    }

    /**
     * Shows the level, focusing its building when [shouldFocus].
     */
    fun showLevel(
        level: Level,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldFocus: Boolean = true,
        completion: ((String?) -> Unit)? = null
    ) {
        // A level whose building or site is missing fails at once.
        val site = level.building?.site ?: return fail(completion, "Level `${level.index}` is in no site.")
        onSiteMap(site, completion) { worker ->
            worker.showLevel(level, shouldFocusLevel = shouldFocus, animationType = animationType) {
                completion?.invoke(it?.text())
            }
        }
    }

    /**
     * Shows the POI's level with the POI highlighted and its details, the camera on the POI.
     */
    fun showPoiDetails(
        siteExternalId: String,
        poiExternalId: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        // onSiteContent is used instead of onSiteMap because the POI lookup needs the site's POIs
        // loaded.
        val site = findSite(siteExternalId, completion) ?: return
        onSiteContent(site, completion) { worker, pointr ->
            val poi = pointr.poiManager.getPoiByExternalIdentifier(site, poiExternalId)
                ?: return@onSiteContent fail(completion, "Poi `$poiExternalId` does not exist within site `${site.title}`.")
            // The details come from the focus controller.
            val details = worker.getPoiDetails(poi)
            poiDetails = details
            binding?.poiDetailsView?.apply {
                // The text shows the POI's external identifier and its distance, with 0 when there
                // are no details.
                text = getString(R.string.ptr_poi_details, poi.externalIdentifier, details?.distance ?: 0)
                visible()
            }
            // The POI is highlighted and its level shown before the camera moves. Only the
            // camera's result reaches the completion.
            mapFragment.setHighlightedPoi(poi)
            poi.level?.let { worker.showLevel(it, shouldFocusLevel = false) }
            // The camera move is animated unless animationType is none.
            CameraController.focusOnLocation(
                lat = poi.location.lat, lon = poi.location.lon, animate = animationType != PTRMapAnimationType.none
            ) { completion?.invoke(it?.text()) }
        }
    }

    /**
     * Shows the route from the user's location to the POI.
     */
    fun showPathFinding(
        siteExternalId: String,
        poiExternalId: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        completion: ((String?) -> Unit)? = null
    ) {
        val site = findSite(siteExternalId, completion) ?: return
        onSiteContent(site, completion) { worker, pointr ->
            val poi = pointr.poiManager.getPoiByExternalIdentifier(site, poiExternalId)
                ?: return@onSiteContent fail(completion, "Poi `$poiExternalId` does not exist within site `${site.title}`.")
            // showPath needs both the POIs and the path graph, which onSiteContent waits for.
            showPath(worker, site, poi.location, animationType, completion)
        }
    }

    /**
     * Shows the route from the user's location to the action's POI.
     */
    fun performDeepLinkAction(action: PTRDeepLinkPathfindingAction, completion: ((String?) -> Unit)? = null) {
        // The target uses internal identifiers, so the site and POI are looked up by those, and
        // the animation is always the standard one.
        val target = action.target
        val site = Pointr.getPointr()?.siteManager?.getSite(target.siteIdentifier)
            ?: return fail(completion, "Site `${target.siteIdentifier}` does not exist.")
        onSiteContent(site, completion) { worker, pointr ->
            val poi = pointr.poiManager.getPoi(site, target.poiIdentifier)
                ?: return@onSiteContent fail(completion, "Poi `${target.poiIdentifier}` does not exist within site `${site.title}`.")
            showPath(worker, site, poi.location, PTRMapAnimationType.standard, completion)
        }
    }

    /**
     * Shows the level, then centres the camera on the coordinate; unknown identifiers leave the
     * level as it is.
     */
    fun focusOnCoordinate(
        siteInternalId: Int,
        buildingInternalId: Int,
        levelIndex: Int,
        lat: Double,
        lon: Double,
        completion: () -> Unit
    ) = whenStarted {
        // Runs once the widget has started but, unlike the show actions, does not load a style.
        val building = Pointr.getPointr()?.siteManager?.getBuilding(buildingInternalId)
        // The level is shown only when the building exists, belongs to the given site and has that
        // level index. The camera still moves when any of these checks fails.
        building?.takeIf { it.site?.internalIdentifier == siteInternalId }?.levels?.firstOrNull { it.index == levelIndex }
            ?.let { mapDataWorker?.showLevel(it, shouldFocusLevel = false) }
        // completion gets no error; it runs when the camera move ends either way.
        CameraController.focusOnLocation(lat = lat, lon = lon, animate = true) { completion() }
    }

    private fun showPath(
        worker: MapWidgetFocusController, site: Site, target: Location,
        animationType: PTRMapAnimationType, completion: ((String?) -> Unit)?
    ) {
        // A route needs the user to be in the same site. A location in another site, or no
        // location at all, fails here.
        val origin = getLastCalculatedLocation()?.takeIf { it.site == site }
            ?: return fail(completion, "The user's location is not within site `${site.title}`.")
        // A null path, or no Pointr, is reported as a failed calculation.
        val path = Pointr.getPointr()?.pathManager?.calculatePath(origin, listOf(target))
            ?: return fail(completion, "Unable to calculate path")
        // Setting currentPath starts a new path session on the map fragment, which draws the line.
        mapFragment.currentPath = path
        // Shows the user's level, or the target's when the user has none, with its building
        // focused. That result goes to the completion.
        worker.showLevel(origin.level ?: target.level, shouldFocusLevel = true, animationType = animationType) {
            completion?.invoke(it?.text())
        }
    }

    /**
     * Shows the car saved within the site: its level, the camera on it and, when
     * [shouldShowDirectlyPopUp], its sheet.
     */
    fun showMyCarDetails(
        siteIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDirectlyPopUp: Boolean = false,
        completion: ((String?) -> Unit)? = null
    ) {
        // The saved car must lie in the requested site, compared by internal identifier.
        val site = findSite(siteIdentifier, completion) ?: return
        val car = myCarLocation()?.takeIf { it.siteIdentifier == site.internalIdentifier }
            ?: return fail(completion, "No car is marked within site `${site.title}`.")
        onSiteMap(site, completion) { worker ->
            car.level?.let { worker.showLevel(it, shouldFocusLevel = false) }
            // The sheet is opened before the camera move, not after it ends.
            if (shouldShowDirectlyPopUp) onMarkMyCarDetailsEvent(MarkMyCarDetailsEvent.Select)
            // The camera move is animated unless animationType is none.
            CameraController.focusOnLocation(lat = car.lat, lon = car.lon, animate = animationType != PTRMapAnimationType.none) {
                completion?.invoke(it?.text())
            }
        }
    }

    /**
     * Shows the level, or the site without a building and level, for marking the car; when
     * [shouldShowDirectlyPopUp], the sheet's marking view too.
     */
    fun showMarkMyCarDetails(
        siteIdentifier: String,
        buildingIdentifier: String? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDirectlyPopUp: Boolean = false,
        completion: ((String?) -> Unit)? = null
    ) {
        // The marking view opens only after the site or level was shown without error. The
        // completion gets the same result either way.
        val shown: (String?) -> Unit = { error ->
            if (error == null && shouldShowDirectlyPopUp) onMarkMyCarDetailsEvent(MarkMyCarDetailsEvent.Mark)
            completion?.invoke(error)
        }
        // Both a building and a level index are needed for a level. For example, with a building
        // but a null levelIndex, the whole site is shown.
        if (buildingIdentifier != null && levelIndex != null) {
            showLevel(siteIdentifier, buildingIdentifier, levelIndex, animationType, shown)
        } else {
            showSite(siteIdentifier, animationType, shown)
        }
    }

    /**
     * Tells the mark-my-car event to [markMyCarEventsHandler], then to the listeners.
     */
    internal fun onMarkMyCarDetailsEvent(event: MarkMyCarDetailsEvent) {
        // With no view there is no sheet, and the event reaches neither the handler nor the
        // listeners.
        val sheet = binding?.markMyCarBottomSheet ?: return
        markMyCarEventsHandler?.onMarkMyCarDetailsEvent(sheet, event)
        // Listeners hear the event after the handler has acted on it.
        advertise { (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(sheet, event) }
    }

    /**
     * Asks, at the car, to clear its saved location (Clear) or to keep it (Close).
     */
    fun showMarkCarConfirmDeleteDialog() = showDialog(
        R.drawable.alert_triangle, R.string.ptr_arrived_at_car_title, R.string.ptr_arrived_at_car_body,
        dialogButton(R.string.ptr_clear) { onMarkMyCarDetailsEvent(MarkMyCarDetailsEvent.Clear) },
        dialogButton(R.string.ptr_keep) { onMarkMyCarDetailsEvent(MarkMyCarDetailsEvent.Close) }
    )

    /**
     * A single OK button that only closes the dialog.
     */
    fun showNoCarMarkedDialog() =
        showDialog(R.drawable.ptr_car, R.string.ptr_no_car_marked_title, R.string.ptr_no_car_marked_body, dialogButton(R.string.ok) {}, null)

    /**
     * Every button closes its dialog before running its action.
     */
    private fun dialogButton(text: Int, action: () -> Unit) =
        PTRDialog.PtrDialogButtonModel(getString(text)) { dialog, _ -> dialog.dismiss(); action() }

    private fun showDialog(icon: Int, title: Int, body: Int, one: PTRDialog.PtrDialogButtonModel, two: PTRDialog.PtrDialogButtonModel?) {
        // Without a context, for example once the widget is detached, no dialog is shown.
        val context = context ?: return
        PTRDialog(context, PTRDialog.PtrDialogModel(icon, getString(title), getString(body), one, two, null)).show()
    }

    /**
     * Saves the place of the map under the pin, on the level shown, as the car's location in place
     * of the one saved before, and puts the car on the map.
     */
    internal fun saveMyCarAtPin() {
        val pin = binding?.markMyCarPin ?: return
        val mapView = mapFragment.getMapView() ?: return
        val map = mapFragment.mapBoxMap?.get() ?: return
        // Takes the window positions of the pin and of the map view, as [x, y] pairs.
        val (pinAt, mapAt) = listOf(pin, mapView).map { view -> IntArray(2).also { view.getLocationInWindow(it) } }
        // Pin centre in map view pixels: pin offset from the map plus half the pin size. For
        // example, a 40×60 pin at (300, 900) over a map at (0, 200) gives (320, 730). The
        // projection turns that into a latitude and longitude.
        val place = map.projection.fromScreenLocation(PointF(pinAt[0] - mapAt[0] + pin.width / 2f, pinAt[1] - mapAt[1] + pin.height / 2f))
        val point = GeoPoint(place.latitude, place.longitude)
        // With no level shown, the location carries no level.
        val location = level?.let { Location(point, it) } ?: Location(point)
        // The feature carries the same sid, bid and lvl properties as the map fragment's POI
        // features; myCarLocation reads bid and lvl back.
        val car = Feature.fromGeometry(Point.fromLngLat(location.lon, location.lat)).apply {
            addNumberProperty("sid", location.siteIdentifier)
            addNumberProperty("bid", location.buildingIdentifier)
            addNumberProperty("lvl", location.levelIndex)
        }
        val pointr = Pointr.getPointr() ?: return
        // The old car comes off the map before the new one is saved and drawn, so at most one car
        // from this method is on the car source.
        pointr.myCarFeature?.let { mapFragment.removeMarkCarFeature(listOf(it)) }
        pointr.myCarFeature = car
        mapFragment.addMarkCarFeature(car)
    }

    /**
     * Shows the route from the user's location to the saved car.
     */
    internal fun showPathToMyCar() {
        // With no saved car, nothing happens.
        val car = myCarLocation() ?: return
        // There is no completion here, so problems are only logged.
        val site = car.site ?: return fail(null, "The car is not within a site.")
        // showPath needs the site's path graph, which onSiteContent waits for.
        onSiteContent(site, null) { worker, _ -> showPath(worker, site, car, PTRMapAnimationType.standard, null) }
    }

    private fun myCarLocation(): Location? {
        val car = Pointr.getPointr()?.myCarFeature ?: return null
        val point = car.geometry() as? Point ?: return null
        // The level is found through the building's internal identifier (bid) and the level index
        // (lvl) saved on the feature.
        val level = Pointr.getPointr()?.siteManager?.getBuilding(car.getNumberProperty("bid").toInt())
            ?.levels?.firstOrNull { it.index == car.getNumberProperty("lvl").toInt() }
        val geoPoint = GeoPoint(point.latitude(), point.longitude())
        // When the building or level cannot be found, the location keeps only the point.
        return level?.let { Location(geoPoint, it) } ?: Location(geoPoint)
    }

    /**
     * A missing site is reported to the completion and logged here, and null is returned for the
     * caller to stop on.
     */
    private fun findSite(siteExternalId: String, completion: ((String?) -> Unit)?): Site? =
        Pointr.getPointr()?.siteManager?.getSite(siteExternalId)
            ?: null.also { fail(completion, "Site `$siteExternalId` does not exist.") }

    /**
     * Every error is logged before the completion, if any, gets its text.
     */
    private fun fail(completion: ((String?) -> Unit)?, error: String) {
        Plog.e(error)
        completion?.invoke(error)
    }

    /**
     * The error's message, built with an empty argument list.
     */
    private fun PTRBaseError.text(): String? = createErrorMessage(emptyArray())

    /**
     * Runs on the main thread. Before onStart has made the focus controller, the action is queued
     * in pendingActions for onStart to run.
     */
    private fun whenStarted(action: () -> Unit) = executor.runOnUiThread {
        if (mapDataWorker != null) action() else pendingActions.add(action)
    }

    /**
     * Runs [action] once the map shows the site's style; when the style fails to load, [completion]
     * gets the error instead.
     */
    private fun onSiteMap(site: Site, completion: ((String?) -> Unit)?, action: (MapWidgetFocusController) -> Unit) =
        whenStarted {
            // A fresh wrapper is made per call, so removing it by identity affects only this call,
            // even when the same completion is passed twice.
            val waiting: (String?) -> Unit = { completion?.invoke(it) }
            // Registered before the style is asked for, so a load failure reported during that
            // request still reaches it.
            waitingCompletions.add(waiting)
            // loadSiteStyle does nothing when this site's style is already shown or loading, so
            // repeated actions on one site load it once.
            mapFragment.loadSiteStyle(site)
            mapFragment.getFragmentReadyTaskHandler().handle {
                // A false result means mapDidFailToLoad has already given this completion the
                // error, so the action is skipped.
                if (!waitingCompletions.remove(waiting)) return@handle
                // When the view went away in the meantime, the completion gets an error instead of
                // the action running.
                mapDataWorker?.let(action) ?: waiting("The map widget is gone")
            }
        }

    /**
     * As [onSiteMap], once the site's POIs and path graph have loaded too.
     */
    private fun onSiteContent(site: Site, completion: ((String?) -> Unit)?, action: (MapWidgetFocusController, Pointr) -> Unit) =
        onSiteMap(site, completion) { worker ->
            val pointr = Pointr.getPointr() ?: return@onSiteMap fail(completion, "Pointr is not initialized")
            // When the POIs and path graph are already there, the action runs at once with no
            // loading.
            if (pointr.poiManager.hasContentForSite(site) && pointr.pathManager.isReadyForSite(site)) {
                return@onSiteMap action(worker, pointr)
            }
            // A one-shot listener, added before loading starts so the end of that load cannot be
            // missed.
            pointr.dataManager.addListener(object : DataManager.Listener {
                override fun onDataManagerCompleteAllForSite(
                    loaded: Site, successful: Boolean, isOnlineData: Boolean, errors: List<PTRBaseError>
                ) {
                    // Completions for other sites are ignored. For this site, the listener removes
                    // itself and runs the action on the main thread, only while the view still
                    // exists.
                    if (loaded != site) return
                    pointr.dataManager.removeListener(this)
                    executor.runOnUiThread { mapDataWorker?.let { action(it, pointr) } }
                }
            })
            // Asks the data manager to load the site's content; the listener above hears when it
            // is done.
            pointr.dataManager.loadDataForSite(site)
        }

    companion object {
        /**
         * One theme shared by every widget.
         */
        val theme = PTRTheme()

        /**
         * A widget with the configuration; [onCreated] gets it before it is returned.
         */
        fun newInstance(
            configuration: PTRMapWidgetConfiguration,
            onCreated: ((PTRMapWidgetFragment) -> Unit)? = null
        ): PTRMapWidgetFragment = PTRMapWidgetFragment().also {
            // Set before onCreated runs and before any view exists, so onViewCreated reads it.
            it.widgetConfig = configuration
            onCreated?.invoke(it)
        }
    }
}
