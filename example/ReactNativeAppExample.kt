/*
 * Every stage shares one React context and follows the same rhythm: print the call as JS would
 * make it, make the call, then pump the main looper in real time so background work can post its
 * results back. run goes in this order: it puts the backend URL into the app's meta-data, starts
 * and stops the positioning module, runs the live engine against the same backend, prints the
 * backend's recorded requests, and finally runs the maps module against its own server. The live
 * engine is driven by feeding Bluetooth scan results and sensor events through Robolectric
 * shadows. The maps stage turns each intent the module started into a real activity.
 */
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Looper
import android.content.Intent
import android.os.Parcel
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.location.LocationResult
import com.facebook.react.uimanager.ThemedReactContext
import com.jalmerel.PTRMapWidgetManager
import com.jalmerel.PointrMapWidgetActivity
import com.jalmerel.PointrModule
import com.jalmerel.PointrPackage
import com.jalmerel.R
import com.sellaren.ips.ApiKey
import com.sellaren.ips.Heading
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource
import com.sellaren.ips.MapKey
import com.sellaren.ips.PositioningApi
import com.sellaren.ips.SellarenIPSHandle
import com.sellaren.ips.SellarenIPSManager
import com.sellaren.ips.internal.obfuscated.AndroidRequestClient
import com.weldefen.SellarenIPSModule
import com.weldefen.SellarenIPSPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import mapsserver.MapsContentServer
import positioningbackend.PositioningBackend
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sin

/**
 * Does the part of a React Native app's host: makes the React context over an activity, takes the
 * native modules from their packages, calls them as JavaScript would, lets Android run, and prints
 * everything that reaches "JS". See README.md for the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeAppExample {
    /**
     * setup() takes the activity through create, start and resume, and later steps read it back as
     * reactContext.currentActivity.
     */
    private val reactContext = ReactApplicationContext(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())

    /**
     * Each promise prints its resolved or rejected arguments under the call's name, so every
     * output line pairs with the JS -> line that made the call.
     */
    private fun promise(call: String) =
        PromiseImpl({ println("JS <- $call resolved: ${it.toList()}") }, { println("JS <- $call rejected: ${it.toList()}") })

    /**
     * Waits in wall-clock time, not looper time. idle() runs only main-looper tasks that are
     * already due, and the 10 ms sleeps give background threads time to post more. Delayed tasks
     * need idleFor instead, as in liveEngine and the view commands.
     */
    private fun runMainLooper(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        // Anything a module emits toward JS is printed with its module and method names.
        reactContext.setJavaScriptReceiver { module, method, args -> println("JS <- $module.$method ${args.toList()}") }
        ShadowLog.stream = System.out // the app's log

        // The positioning backend stand-in, and the app's setting that points the SDK at it
        val backend = PositioningBackend.start(PositioningBackend.DATA)
        // The URL goes into the application's meta-data before any positioning module is created
        // or started.
        shadowOf(reactContext.packageManager).getInternalMutablePackageInfo(reactContext.packageName).applicationInfo
            .metaData = Bundle().apply { putString(AndroidRequestClient.BACKEND_URL, backend.url()) }

        // single() throws unless the package makes exactly one module.
        val positioning = SellarenIPSPackage().createNativeModules(reactContext).single() as SellarenIPSModule
        println("JS -> ${positioning.name}.start(\"demo-key\", [\"map-1\", \"missing-map\"])")
        // Two map keys are passed, one of them named missing-map; the printed promise outcome
        // shows how start treats them.
        positioning.start("demo-key", JavaOnlyArray.of("map-1", "missing-map"), promise("start"))
        runMainLooper(3_000)
        println("JS -> ${positioning.name}.stop()")
        positioning.stop(promise("stop"))
        runMainLooper(200)

        backend.answerRefreshes(true, 1) // the device session's refresh asks for its locations each second
        liveEngine()
        backend.stop()
        println("The positioning backend recorded:")
        backend.requests().forEach { println("  POST ${it.path()} ${it.body().take(300)}") }

        maps()
    }

    /**
     * PTRNativePointrLibrary against the maps content server stand-in: initialize and start, the map
     * screen for a level and for a route between two POIs (launched from the intent the module
     * started, its extras marshalled as Android delivers them), a tap on the building shown, a GPS
     * fix inside the site and the current location.
     */
    private fun maps() {
        val server = MapsContentServer.start()
        val module = PointrPackage().createNativeModules(reactContext).single() as PointrModule
        // Every callback-taking call goes through js: print the call, invoke it with a Callback
        // that prints its arguments, then pump the looper for 1.5 s.
        fun js(call: String, method: (Callback) -> Unit) {
            println("JS -> ${module.name}.$call")
            method(Callback { println("JS <- $call callback: ${it.toList()}") })
            runMainLooper(1_500)
        }
        fun launchStartedActivity(): PointrMapWidgetActivity {
            val parcel = Parcel.obtain()
            // nextStartedActivity takes a started intent off the current activity's shadow record;
            // if none was started it is null and this line throws.
            shadowOf(reactContext.currentActivity).nextStartedActivity.writeToParcel(parcel, 0)
            // Rewinds so the intent is read back from the start of what was written.
            parcel.setDataPosition(0)
            // The extras use this class loader to rebuild Parcelable values of this code base's
            // classes.
            val intent = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
            return Robolectric.buildActivity(PointrMapWidgetActivity::class.java, intent).setup().get()
        }

        println("JS -> ${module.name}.initialize(\"demo-licence\", \"${server.url}\", \"demo-client\", \"PRODUCTION\", 2)")
        module.initialize("demo-licence", server.url, "demo-client", "PRODUCTION", 2)
        js("start(callback)") { module.start(it) }
        // Set inside the showLevel lambda, because the activity exists only after the module has
        // started its intent.
        var screen: PointrMapWidgetActivity? = null
        js("showLevel(\"site-campus\", \"building-main\", 1, 0, callback)") {
            module.showLevel("site-campus", "building-main", 1, 0, it)
            screen = launchStartedActivity()
        }
        // Throws if no screen was launched or the container holds another fragment type.
        val widget = screen!!.supportFragmentManager.findFragmentById(R.id.fragment_container) as PTRMapWidgetFragment
        println("App <- the map shows level ${widget.level?.index} of ${widget.getBuilding()?.title}")
        val mapView = widget.mapFragment.getMapView()!!
        println("User taps the middle of the map")
        // A tap is DOWN then UP at the view's centre, so a 1080 x 1920 view is tapped at (540,
        // 960). A view not yet laid out has size 0 and is tapped at (0, 0).
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.width / 2f, mapView.height / 2f, 0))
        }
        js("showPathFindingBetweenPOIs(\"site-campus\", \"poi-entrance\", \"poi-office\", 0, callback)") {
            module.showPathFindingBetweenPOIs("site-campus", "poi-entrance", "poi-office", 0, it)
            launchStartedActivity()
        }
        println("The device's GPS: a fix at 51.5015, -0.1280")
        val fix = android.location.Location("fused").apply { latitude = 51.5015; longitude = -0.128; accuracy = 5f }
        // setPackage confines the broadcast to the app's own receivers; the fix travels inside a
        // LocationResult under the extra key shown.
        reactContext.sendBroadcast(
            Intent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES).setPackage(reactContext.packageName)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix)))
        )
        runMainLooper(1_000)
        js("getCurrentLocation(callback)") { module.getCurrentLocation(it) }

        // A screen that renders <PTRMapWidget>: the view from the package's view manager, then commands as JS sends them
        ShadowChoreographer.setPaused(true) // frames come as the clock moves: the manager lays its view out on every frame
        val manager = PointrPackage().createViewManagers(reactContext).single() as PTRMapWidgetManager
        // 11 is the React tag that the printed commands refer to as #11.
        val view = manager.createView(11, ThemedReactContext(reactContext.currentActivity!!))
        (reactContext.currentActivity as FragmentActivity).setContentView(view)
        for ((command, args) in listOf(
            "level" to JavaOnlyArray.of("site-campus", "building-main", 0),
            "markMyCarForSite" to JavaOnlyArray.of("site-campus", true, 0)
        )) {
            println("JS -> UIManager.dispatchViewManagerCommand(${manager.name} #11, \"$command\", $args)")
            manager.receiveCommand(view, command, args)
            // Forty rounds of 50 ms move the paused looper clock 2 s per command, so frames in
            // that span are delivered; the real sleeps add about 0.4 s.
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        }
        println("JS -> ${module.name}.stop()")
        module.stop()
        runMainLooper(500)
        server.close()
    }

    /**
     * The SDK's own API without a mock provider: the live engine on map-1, the host hearing its
     * iBeacons (as the device's Bluetooth LE scanner would) and walking east (step detector and
     * rotation vector).
     */
    private fun liveEngine() {
        val context = reactContext.applicationContext
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = context.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val sensors = context.getSystemService(SensorManager::class.java)
        // sendSensorEventToListeners reaches only listeners registered for the given sensor, so
        // both sensors are added where the SDK can find them.
        val step = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR).also { shadowOf(sensors).addSensor(it) }
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { shadowOf(sensors).addSensor(it) }

        println("App -> SellarenIPSManager (api key demo-key, map keys [map-1]): initialize, attachHighPerformanceMode")
        // build() returns a nullable manager; !! throws here if it gives none.
        val manager = SellarenIPSManager.Builder(context).withApiKey(ApiKey("demo-key")).withMapKeys(listOf(MapKey("map-1"))).build()!!
        manager.initialize()
        // Filled only by onAttached, so stop and detach below are skipped if attachment never
        // happened.
        var handle: SellarenIPSHandle? = null
        manager.attachHighPerformanceMode(context, object : SellarenIPSManager.AttachCallback {
            override fun onAttached(sdk: SellarenIPSHandle) {
                sdk.positioning().addListener(object : PositioningApi.Listener {
                    override fun onLocationUpdated(location: Location) = println("App <- location $location")
                    override fun onLocationSourceUpdated(locationSource: LocationSource) = println("App <- source $locationSource")
                    override fun onLocationAvailabilityUpdated(locationAvailability: LocationAvailability) =
                        println("App <- availability $locationAvailability")
                    override fun onHeadingUpdated(heading: Heading) = println("App <- heading ${heading.angle}")
                })
                sdk.addStatusListener { println("App <- error $it") }
                // Listeners are added before start so its first updates are heard.
                sdk.start()
                println("App -> start")
                handle = sdk
            }

            override fun onAttachmentLost() = println("App <- attachment lost")
        })
        runMainLooper(3_000)

        // Each second the beacons are heard as the map's radio model expects them at the walker's
        // place, 1 m further east, after a step east.
        val beacons = (0 until 5).map { Triple("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, it + 1) to (listOf(0.0 to 0.0, 20.0 to 0.0, 10.0 to 10.0, 0.0 to 10.0, 20.0 to 10.0)[it]) }
        // x runs from 5 to 12 along the line y = 5, while the five beacons, minors 1 to 5, stay at
        // (0,0), (20,0), (10,10), (0,10) and (20,10).
        for (second in 0 until 8) {
            val x = 5.0 + second
            // The quaternion (0, 0, sin(-45°), cos(-45°)) is a turn of -90° about the z axis, sent
            // every second.
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(floatArrayOf(0f, 0f, sin(-PI / 4).toFloat(), cos(-PI / 4).toFloat())).build())
            if (second > 0) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(step).setValues(floatArrayOf(1f)).build())
            // Fetched anew each second; single() throws unless the SDK runs exactly one scan.
            val scanner = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            for ((id, place) in beacons) {
                val (uuid, major, minor) = id
                // At second 0, beacon (0,0) is hypot(5, 5) = 7.07 away. Distances below 1 are
                // raised to 1 so the log stays non-negative.
                val distance = maxOf(1.0, Math.hypot(place.first - x, place.second - 5.0))
                // 27 bytes: a six-byte header, the UUID as two big-endian longs, major and minor
                // as shorts, and a last byte of -59.
                val record = ByteBuffer.allocate(27).put(byteArrayOf(26, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
                    .putLong(UUID.fromString(uuid).mostSignificantBits).putLong(UUID.fromString(uuid).leastSignificantBits)
                    .putShort(major.toShort()).putShort(minor.toShort()).put((-59).toByte()).array()
                // Signal strength falls 20 per tenfold distance: 7.07 gives -59 - 16.99 = -75.99,
                // truncated to -75. Each minor gets its own address ending in 0 followed by the
                // minor.
                scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(adapter.getRemoteDevice("00:11:22:33:44:0$minor"),
                    ScanRecord.parseFromBytes(record), (-59 - 20 * log10(distance)).toInt(), System.nanoTime()))
            }
            // idleFor moves the looper clock one second so timed work fires; the real 300 ms pump
            // then lets background threads report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            runMainLooper(300)
        }
        println("App -> stop, detach; terminate")
        handle?.stop()
        handle?.detach()
        manager.terminate()
        runMainLooper(3_000)
    }
}
