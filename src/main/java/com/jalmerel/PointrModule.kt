/*
 * Bridges a React Native app to the Pointr indoor-positioning library: JS calls set up and start
 * Pointr, query its state, and open PointrMapWidgetActivity on a site, building, level, POI or
 * route. Calculated locations from the position manager, and building or site taps on the map,
 * come back to JS as device events. The position listener is attached only while Pointr is
 * RUNNING, so it is hooked up after start ends (through onPointrStartEnded) or at construction if
 * Pointr is already running. State is shared across instances through companion fields: the
 * permission flag, the map-launch callback and configuration on PointrMapWidgetActivity, and the
 * context registry used by CustomMapEventsListener.
 */
package com.jalmerel

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.PointrEnvironment
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import kotlin.random.Random
import kotlin.reflect.KCallable
import kotlin.reflect.KMutableProperty1
import org.json.JSONObject

class PointrModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * Module name that JS uses to look this module up among the native modules; getName returns
     * it.
     */
    const val NAME = "PTRNativePointrLibrary"

    // listener keys
    const val OnPositionManagerCalculatedLocation = "OnPositionManagerCalculatedLocation"
    const val OnBuildingClicked = "OnBuildingClicked"
    const val OnSiteClicked = "OnSiteClicked"

    // keys from CalculatedLocation
    const val siteInternalIdentifierKey = "siteInternalIdentifier"
    const val buildingInternalIdentifierKey = "buildingInternalIdentifier"
    const val siteExternalIdentifierKey = "siteExternalIdentifier"
    const val buildingExternalIdentifierKey = "buildingExternalIdentifier"
    const val levelIndexKey = "levelIndex"
    const val latitudeKey = "latitude"
    const val longitudeKey = "longitude"
    const val accuracyKey = "accuracy"
    const val headingKey = "heading"

    // listener for onBuildingClicked or onSiteClicked
    const val mapEventsListenerKey = "mapEventsListener"

    /**
     * Emits through RCTDeviceEventEmitter, which JS NativeEventEmitter subscribers listen on; with
     * params left null the event carries no payload.
     */
    fun sendEventToJs(
      reactContext: ReactApplicationContext,
      nameOfEvent: String,
      params: WritableMap? = null
    ) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(nameOfEvent, params)
    }

    /**
     * Kept in the companion so the choice outlives a module instance; setPointrListeners reads it
     * each time listeners are attached. Defaults to true.
     */
    var shouldRequestPermissionsAtStartup = true
  }

  /**
   * Parcelable so it can travel as an intent extra. The context itself cannot be parcelled: the
   * parcel carries the key under which the companion keeps it, so an instance rebuilt from a
   * parcel in this process has the context and its tap handlers reach JS.
   */
  open class CustomMapEventsListener() : MapEventsListener, Parcelable {

    /**
     * Null when built with the no-arg constructor, or when a parcel key has no registered context;
     * the tap handlers then drop their events.
     */
    private var reactContext: ReactApplicationContext? = null

    constructor(reactContext: ReactApplicationContext) : this() {
      this.reactContext = reactContext
    }

    /**
     * Looks up the context registered under the key written by writeToParcel; this works only
     * inside the process that wrote the parcel, since the registry lives in memory.
     */
    constructor(parcel: Parcel) : this() { reactContext = reactContexts[parcel.readInt()] }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      // Uses the identity hash of the context as key and registers the context under it before
      // writing, so a later createFromParcel in the same process can find it. With a null context
      // the key is identityHashCode(null), which is 0, and nothing is registered.
      parcel.writeInt(System.identityHashCode(reactContext).also { key -> reactContext?.let { reactContexts[key] = it } })
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * Sends the tapped building's internal id, external id and title to JS as OnBuildingClicked.
     */
    override fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) {
      val params = Arguments.createMap().apply {
        putInt(INTERNAL_ID, building.internalIdentifier)
        putString(EXTERNAL_ID, building.externalIdentifier)
        putString(TITLE, building.title)
      }
      reactContext?.let {
        sendEventToJs(
          reactContext = it,
          nameOfEvent = OnBuildingClicked,
          params = params
        )
      }
    }

    /**
     * Same shape as the building tap, emitted as OnSiteClicked with the site's fields.
     */
    override fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {
      val params = Arguments.createMap().apply {
        putInt(INTERNAL_ID, site.internalIdentifier)
        putString(EXTERNAL_ID, site.externalIdentifier)
        putString(TITLE, site.title)
      }
      reactContext?.let {
        sendEventToJs(
          reactContext = it,
          nameOfEvent = OnSiteClicked,
          params = params
        )
      }
    }

    override fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
      // remove the map fragment and show an error dialog that closes the activity
      Plog.e("Pointr - Map failed to load: ${ptrError.ptrUIError?.code}.${ptrError.ptrUIError?.message}")
      // Without an attached activity or a parent fragment there is nothing to remove or show a
      // dialog in, so the failure is only logged.
      val context = mapFragment.activity ?: return
      val parentFragment = mapFragment.parentFragment ?: return

      // Removes the parent fragment that hosts the map through the manager that added it, so the
      // broken map is no longer shown.
      val fm = parentFragment.parentFragmentManager
      fm.beginTransaction()
        .remove(parentFragment)
        .commit()

      val dialogModel = PTRDialog.PtrDialogModel(
        icResId = R.drawable.error_generic,
        titleText = context.getString(R.string.ptr_error_title_map_loading_generic_error),
        bodyText = context.getString(R.string.no_internet),
        buttonOneModel = PTRDialog.PtrDialogButtonModel(
          text = context.getString(R.string.ok),
          listener = { dialog, which ->
            dialog.dismiss()
            context.finish()

          }),
        buttonTwoModel = null,
        errorCode = ptrError.ptrUIError?.errorCode
      )

      // Neither back nor outside touches dismiss the dialog, so its OK button, which also finishes
      // the activity, is the only way out.
      PTRDialog(context, dialogModel).apply {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        show()
      }
    }

    /**
     * Android rebuilds Parcelable objects through a static field named CREATOR, which a Kotlin
     * companion named CREATOR provides; it also owns the context registry that all instances
     * share.
     */
    companion object CREATOR : Parcelable.Creator<CustomMapEventsListener>, MapEventsListener {
      const val INTERNAL_ID = "internalIdentifier"
      const val EXTERNAL_ID = "externalIdentifier"
      const val TITLE = "title"
      /**
       * Concurrent map because parcels may be written and read on different threads; entries are
       * added in writeToParcel and are never removed in this class.
       */
      private val reactContexts = java.util.concurrent.ConcurrentHashMap<Int, ReactApplicationContext>()

      override fun createFromParcel(parcel: Parcel): CustomMapEventsListener {
        return CustomMapEventsListener(parcel)
      }

      override fun newArray(size: Int): Array<CustomMapEventsListener?> = arrayOfNulls(size)

    }
  }

  /**
   * Forwards each non-null calculated location to JS as OnPositionManagerCalculatedLocation; the
   * other position callbacks are no-ops.
   */
  private val positionManagerListener: PositionManager.Listener = object : PositionManager.Listener {
    override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation?) {
      if (calculatedLocation == null) return
      // we catch location, then we propagate it to js
      val params = applyParamsForCalculatedLocation(calculatedLocation)

      sendEventToJs(
        reactContext = reactContext,
        nameOfEvent = OnPositionManagerCalculatedLocation,
        params = params
      )
    }

    override fun onPositionManagerDetectedPositionLevelChange(level: Level) {
    }

    override fun onPositionManagerPositionIsFading() {
    }

    override fun onPositionManagerPositionIsLost() {
    }

    override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {
    }

  }

  init {
    // Attaches listeners right away only if Pointr is already RUNNING when the module is built;
    // otherwise start does it later.
    setPointrListeners()
  }

  @ReactMethod
  fun shouldRequestPermissionsAtStartup(shouldRequestPermissions: Boolean) {
    // Stores the flag for later setPointrListeners calls and, if Pointr already exists, applies it
    // to all three permission prompts at once.
    shouldRequestPermissionsAtStartup = shouldRequestPermissions
    Pointr.getPointr()?.permissionManager?.setShouldRequestLocationPermissionForWhileInUse(shouldRequestPermissionsAtStartup)
    Pointr.getPointr()?.permissionManager?.setShouldRequestBluetoothPermission(shouldRequestPermissionsAtStartup)
    Pointr.getPointr()?.permissionManager?.setShouldRequestLocationPermissionForAlways(shouldRequestPermissionsAtStartup)
  }

  @ReactMethod
  fun requestPermissions() {
    // Requests what is missing in one system dialog. Example: on Android 12+, with location
    // granted but Bluetooth not, only BLUETOOTH_SCAN and BLUETOOTH_CONNECT are asked for.
    val pointr = Pointr.getPointr()
    val permissionManager = pointr?.permissionManager
    if (permissionManager == null) {
      Log.e("Pointr", "Permission manager is not ready")
      return
    }

    val activity = currentActivity

    if (activity == null) {
      Log.e("Pointr", "Could not get current activity")
      return
    }

    val permissions = mutableListOf<String>()
    // Fine location is asked for only when neither the always nor the while-in-use grant is held.
    if (permissionManager.hasLocationPermissionAlwaysOrWhileInUse.not()) {
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (API 31,
    // VERSION_CODES.S), so they are not requested on older releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (permissionManager.hasBluetoothPermission.not()) {
        permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
      }
    }
    if (permissions.isEmpty()) return

    // The request code is a random value from 1024 to 65535, within 16 bits. It is not stored, so
    // a result cannot be matched to this call here.
    activity.requestPermissions(permissions.toTypedArray(), Random.nextInt(1024, 65536))
  }

  /**
   * React Native's NativeEventEmitter calls this once for each JS subscription; the first
   * subscription (count 0) starts Pointr, and its callback only logs.
   */
  @ReactMethod
  fun addListener(eventName: String) {
    if (listenerCount == 0) {
      start(Callback { value -> Plog.v("Pointr started and listeners added") })
    }
    listenerCount++
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // The emitter passes how many subscriptions went away; listeners come off only when the count
    // lands exactly on 0. Example: two subscriptions followed by removeListeners(2) gives 0 and
    // detaches the position listener.
    listenerCount -= count
    if (listenerCount == 0) {
      removePointrListeners()
    }
  }

  @ReactMethod
  @Throws(PackageManager.NameNotFoundException::class)
  fun initialize(licenceKey: String, baseUrl: String, clientId: String, env: String, logLevel: Int) {
    // JS passes the licence key first, while the overload below takes clientId, baseUrl,
    // licenceKey, so the arguments are reordered here.
    initialize(reactApplicationContext, clientId, baseUrl, licenceKey, env, logLevel)
  }

  /**
   * If Pointr was never initialized, getPointr returns null and the callback is never invoked.
   */
  @ReactMethod
  fun start(callback: Callback?) {
    val pointr = Pointr.getPointr()
    if (pointr != null) {
      // Already running: reattach listeners and report the state name ("RUNNING") at once.
      if (pointr.state == Pointr.State.RUNNING) {
        setPointrListeners()
        if (callback != null) {
          callback.invoke(pointr.state.name)
        }
      } else {
        // The one-shot state listener is registered before start runs, so no state update between
        // the two is missed; the callback then receives the final state name.
        onPointrStartEnded { startEnded ->
          if (callback != null) {
            callback.invoke(startEnded)
          }
        }
        // pointr.start runs on a new plain thread so the bridge thread is not blocked while Pointr
        // starts.
        val pointrStartTask = Thread {
          pointr.start()
        }
        pointrStartTask.start()
      }
    }
  }

  @ReactMethod
  fun stop() {
    val pointr = Pointr.getPointr()
    if (pointr != null) {
      pointr.stop()
    }

  }

  @ReactMethod
  fun isMyCarMarked(callback: Callback) {
    val pointr = Pointr.getPointr()
    if (pointr == null) {
      callback.invoke("Pointr is not initialized")
      return
    } else if (pointr.state != Pointr.State.RUNNING) {
      callback.invoke("Pointr is not running")
      return
    } else if (pointr.myCarFeature == null) {
      callback.invoke("No saved location")
      return
    }
    callback.invoke(null)
  }

  @ReactMethod
  fun getCurrentLocation(callback: Callback) {
    val pointr = Pointr.getPointr()
    if (pointr == null) {
      callback.invoke(null)
      return
    } else if (pointr.state != Pointr.State.RUNNING) {
      callback.invoke(null)
      return
    }
    val currentLocation = pointr.positionManager?.currentCalculatedLocation
    if (currentLocation == null) {
      callback.invoke(null)
      return
    }
    callback.invoke(applyParamsForCalculatedLocation(currentLocation))
  }

  @ReactMethod
  fun showSite(siteExternalId: String, animationType: Int, callback: Callback) {
    val currentActivity = currentActivity
    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showSite"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun showBuilding(siteExternalId: String, buildingExternalId: String, animationType: Int, callback: Callback) {
    val currentActivity = currentActivity
    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showBuilding"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("buildingExternalId", buildingExternalId)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun showLevel(
    siteExternalId: String,
    buildingExternalId: String,
    levelIndex: Int,
    animationType: Int,
    callback: Callback
  ) {
    val currentActivity = currentActivity

    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showLevel"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("buildingExternalId", buildingExternalId)
    intent.putExtra("levelIndex", levelIndex)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun showPoiDetails(siteExternalId: String, poiExternalId: String, animationType: Int, callback: Callback) {
    val currentActivity = currentActivity

    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showPoiDetails"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("poiExternalId", poiExternalId)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun showPathFindingToPoi(siteExternalId: String, poiExternalId: String, animationType: Int, callback: Callback) {
    val currentActivity = currentActivity

    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showPathfindingToPoi"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("poiExternalId", poiExternalId)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun showPathFindingBetweenPOIs(
    siteExternalId: String, sourcePoiExternalId: String, destinationPoiExternalId: String,
    animationType: Int, callback: Callback
  ) {
    val currentActivity = currentActivity

    if (currentActivity == null) {
      callback.invoke("Could not get current activity")
      return
    }

    val intent = Intent(currentActivity, PointrMapWidgetActivity::class.java)
    intent.putExtra(mapEventsListenerKey, CustomMapEventsListener(reactApplicationContext))
    intent.action = "showPathBetweenPOIs"
    intent.putExtra("siteExternalId", siteExternalId)
    intent.putExtra("sourcePoiExternalIdentifier", sourcePoiExternalId)
    intent.putExtra("destinationPoiExternalIdentifier", destinationPoiExternalId)
    intent.putExtra("animationType", animationType)

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    PointrMapWidgetActivity.callback = callback
    currentActivity.startActivity(intent)
  }

  @ReactMethod
  fun setPointrMapWidgetConfiguration(configurationString: String) {
    try {
      // Malformed JSON makes the JSONObject constructor throw, and that is only logged; the
      // current configuration stays as it was.
      setPointrMapWidgetConfiguration(JSONObject(configurationString))
    } catch (e: Exception) {
      Log.e(name, "Unable to parse configuration!")
    }
  }

  /**
   * Only known values are put in the map, so JS must check that a key is present. Example: if lon
   * equals INVALID_FLOAT, neither latitude nor longitude is sent, even when lat is valid.
   */
  private fun applyParamsForCalculatedLocation(calculatedLocation: CalculatedLocation): WritableMap {
    val params = Arguments.createMap()
    val site = calculatedLocation.site
    val building = calculatedLocation.building
    val level = calculatedLocation.level
    val location = calculatedLocation.location
    if (site != null) {
      params.putInt(siteInternalIdentifierKey, site.internalIdentifier)
      params.putString(siteExternalIdentifierKey, site.externalIdentifier)
    }
    if (building != null) {
      params.putInt(buildingInternalIdentifierKey, building.internalIdentifier)
      params.putString(buildingExternalIdentifierKey, building.externalIdentifier)
    }

    if (level != null) {
      params.putInt(levelIndexKey, level.index)
    }

    if ((location.lat != PositioningTypes.INVALID_FLOAT) &&
      (location.lon != PositioningTypes.INVALID_FLOAT)
    ) {
      params.putDouble(latitudeKey, location.lat)
      params.putDouble(longitudeKey, location.lon)
    }


    if (calculatedLocation.accuracy != PositioningTypes.INVALID_FLOAT) {
      params.putDouble(accuracyKey, calculatedLocation.accuracy)
    }

    // Heading is sent only when its accuracy class is HIGH; lower classes omit the key.
    if (calculatedLocation.headingAccuracyClass == CalculatedLocation.HeadingAccuracyClass.HIGH) {
      params.putDouble(headingKey, calculatedLocation.heading)
    }

    return params
  }

  override fun getName(): String {
    return NAME
  }

  @Throws(PackageManager.NameNotFoundException::class)
  fun initialize(
    reactContext: ReactApplicationContext,
    clientId: String,
    baseUrl: String,
    licenceKey: String,
    env: String,
    logLevel: Int
  ) {
    val ptrParams = PTRParams(clientId, licenceKey, baseUrl)
    try {
      // valueOf needs the exact enum constant name, which is case-sensitive; an unknown env is
      // logged and the environment is simply not set on the params.
      val environment = PointrEnvironment.valueOf(env)
      ptrParams.setEnvironment(environment)
    } catch (ex: IllegalArgumentException) {
      Log.e(name, "Could not set environment of PTRParams for env: $env")
    }
    try {
      // logLevel is used as an ordinal into the LogLevel entries; for example 0 picks the first
      // entry. An out-of-range value is caught and the log level is left unset.
      ptrParams.setLogLevel(Plog.LogLevel.entries[logLevel])
    } catch (ex: IllegalArgumentException) {
      Log.e(name, "Could not set log level of PTRParams for logLevel: $logLevel")
    } catch (ex: IndexOutOfBoundsException) {
      Log.e(name, "Could not set log level of PTRParams for logLevel: $logLevel")
    }
    // Set-up only; the library is started later through start.
    Pointr.with(reactContext, ptrParams)
  }

  /**
   * Registers a PointrListener that waits for startup to settle, then removes itself, attaches the
   * position listener and passes the state name to the action. Does nothing if Pointr does not
   * exist yet.
   */
  private fun onPointrStartEnded(action: (String) -> Unit) {
    val pointr = Pointr.getPointr() ?: return
    pointr.addListener(object : PointrListener {
      override fun onStateUpdated(state: Pointr.State?) {
        Log.v(name, "Pointr state updated: ${state?.name}}")
        if (state == null) return

        // States whose `val` lies strictly between OFF and RUNNING are treated as still starting
        // and skipped. OFF, RUNNING, or any state outside that range ends the wait.
        if ((state.`val` > Pointr.State.OFF.`val`) && (state.`val` < Pointr.State.RUNNING.`val`)) {
          return
        }

        pointr.removeListener(this)
        setPointrListeners()
        action(state.name)
      }

    })
  }

  /**
   * Detaches the position listener, but only while Pointr is RUNNING; in any other state this
   * returns without doing anything.
   */
  fun removePointrListeners() {
    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) {
      return
    }
    val pointrPositionManager = pointr.positionManager
    pointrPositionManager?.removeListener(positionManagerListener)
  }

  /**
   * Returns early unless Pointr is RUNNING. Otherwise it attaches the position listener and then
   * either prompts for permissions or turns off all three automatic permission prompts, according
   * to the companion flag.
   */
  private fun setPointrListeners() {
    val pointr = Pointr.getPointr() ?: return
    if (pointr.state != Pointr.State.RUNNING) {
      return
    }
    val pointrPositionManager = pointr.positionManager
    pointrPositionManager?.addListener(positionManagerListener)

    if (shouldRequestPermissionsAtStartup) {
      requestPermissions()
    } else {
      pointr.permissionManager?.setShouldRequestLocationPermissionForWhileInUse(false)
      pointr.permissionManager?.setShouldRequestBluetoothPermission(false)
      pointr.permissionManager?.setShouldRequestLocationPermissionForAlways(false)
    }
  }

  /**
   * Walks the members of the configuration object's runtime class by reflection and, for each
   * mutable property with a matching JSON key, sets it to that key's boolean value. The only
   * rename is that isBuildingLevelSelectorEnabled is read from "isLevelSelectorEnabled". A value
   * that is not a boolean, or not the string "true" or "false", makes getBoolean throw, and that
   * property is skipped without a message. JSON keys that match no property are ignored. Example:
   * {"isLevelSelectorEnabled": false} sets isBuildingLevelSelectorEnabled to false.
   */
  fun setPointrMapWidgetConfiguration(jsonObject: JSONObject) {
    for (property: KCallable<*> in PointrMapWidgetActivity.mapWidgetConfiguration::class.members) {
      if (property is KMutableProperty1<*, *> && jsonObject.has(if (property.name == "isBuildingLevelSelectorEnabled") "isLevelSelectorEnabled" else property.name)) {
        try {
          val value = if (property.name == "isBuildingLevelSelectorEnabled") {
            jsonObject.getBoolean("isLevelSelectorEnabled")
          } else {
            jsonObject.getBoolean(property.name)
          }
          property.setter.call(PointrMapWidgetActivity.mapWidgetConfiguration, value)
        } catch (_: Exception) {
        }
      }
    }
  }

  /**
   * Number of live JS subscriptions. It is kept by addListener and removeListeners, and going from
   * 0 triggers start.
   */
  private var listenerCount: Int = 0
}
