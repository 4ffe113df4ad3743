/*
 * Tests the PTRMapWidget view the way a React Native screen embeds it. The view comes from the
 * package's single view manager and is put in a FragmentActivity, and JS calls to receiveEvent are
 * caught into a queue. Each command goes through receiveCommand and is expected to end in an
 * onMapWidgetDidEndLoading event from view 7, whose map repeats the command's fields plus an error
 * text. The mark my car flow is driven through the bottom sheet's buttons, the map's car source,
 * analytics and the native module's isMyCarMarked. The shared static configuration flag is
 * restored after each test.
 */
package com.jalmerel

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.brabevel.MarkMyCarEventType
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.startPointr
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import mapsserver.MapsContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The PTRMapWidget view as a React Native screen embeds it: the view made by the package's view
 * manager and put in the activity, commands sent to it on the UI thread, its events reaching JS;
 * and mark my car on the widget it shows.
 */
@RunWith(RobolectricTestRunner::class)
class PTRMapWidgetManagerTest {
    private val server = MapsContentServer.start()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val reactContext = ReactApplicationContext(activity)
    /**
     * Each entry is a list of the view tag, the event name and the event's fields as a map.
     */
    private val events = LinkedBlockingQueue<Any>()
    private lateinit var manager: PTRMapWidgetManager
    private lateinit var view: FrameLayout

    @Before
    fun embedTheView() {
        // The manager lays its view out on every frame: frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true)
        // Stands in for the JS side and keeps only receiveEvent calls.
        reactContext.setJavaScriptReceiver { _, method, args ->
            if (method == "receiveEvent") events.add(listOf(args[0], args[1]) + (args[2] as ReadableNativeMap).toHashMap())
        }
        startPointr(server.url)
        // single() also asserts the package exposes exactly one view manager.
        manager = PointrPackage().createViewManagers(reactContext).single() as PTRMapWidgetManager
        // Tag 7 comes back as the first item of every event and is the id under which the widget
        // fragment is found.
        view = manager.createView(7, ThemedReactContext(activity))
        activity.setContentView(view)
    }

    @After
    fun stopAll() {
        // The configuration is static and outlives the test, so the flag one test clears is set
        // again here.
        PointrMapWidgetActivity.mapWidgetConfiguration.isMarkMyCarEnabled = true
        Pointr.pointr?.stop()
        server.close()
    }

    /** The command as JS sends it, and the fields of the event it ends in. */
    private fun command(name: String, vararg args: Any): Map<*, *> {
        manager.receiveCommand(view, name, JavaOnlyArray.of(*args))
        val event = waitFor { events.poll() } as List<*>
        // Every command, the failing ones included, must end in this event from view 7.
        assertEquals(listOf(7, "onMapWidgetDidEndLoading"), event.take(2))
        return event[2] as Map<*, *>
    }

    /**
     * On success the error field is an empty string.
     */
    private fun fields(vararg pairs: Pair<String, Any>) = mapOf(*pairs, "error" to "")

    private val widget get() = activity.supportFragmentManager.findFragmentById(7) as PTRMapWidgetFragment
    private val binding get() = widget.mapWidgetBinding!!
    private val map get() = widget.mapFragment.mapBoxMap!!.get()!!
    /**
     * The features held in the "mark-my-car" source, read with no filter.
     */
    private val cars get() = map.style!!.getSourceAs<GeoJsonSource>("mark-my-car")!!.querySourceFeatures(null)

    /** Lets the main looper and the frames run for 100 ms of the clock. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The sheet's buttons shown, by their text. */
    private fun sheetButtons() = binding.markMyCarBottomSheet.touchables.filterIsInstance<Button>().map { it.text.toString() }

    private fun tap(text: String) {
        binding.markMyCarBottomSheet.touchables.filterIsInstance<Button>().single { it.text == text }.performClick()
        settle()
    }

    private fun isMyCarMarked(): List<Any?> {
        // single() requires exactly one callback to have been made by the time isMyCarMarked
        // returns.
        val result = LinkedBlockingQueue<List<Any?>>()
        (PointrPackage().createNativeModules(reactContext).single() as PointrModule).isMyCarMarked(Callback { result.add(it.toList()) })
        return result.single()
    }

    /** The marking view of a level shown by the view, the map centred on the place. */
    private fun markTheCarAt(lat: Double, lon: Double) {
        // Shows the level with the popup on and animation type 0.
        command("markMyCarForLevel", "site-campus", "building-main", 1, true, 0)
        // Moves only the centre, keeping zoom, tilt and bearing; the test then expects the saved
        // car at this centre.
        map.moveCamera(CameraUpdate { it.cameraPosition.run { CameraPosition(LatLng(lat, lon), zoom, tilt, bearing) } }, null)
        settle()
    }

    @Test
    fun theNineCommandsEndInAnEventWithTheirFields() {
        val site = "siteExternalIdentifier" to "site-campus"
        val building = "buildingExternalIdentifier" to "building-main"
        assertEquals(fields("command" to "site", site), command("site", "site-campus"))
        assertEquals(fields("command" to "building", site, building), command("building", "site-campus", "building-main"))
        assertEquals(fields("command" to "level", site, building, "levelIndex" to 1), command("level", "site-campus", "building-main", 1))
        // The level command also switches the widget to level index 1.
        assertEquals(1, widget.level!!.index)
        // In the embedded view the exit button stays hidden even though the configuration says it
        // is shown.
        assertEquals(View.GONE, binding.exitButton.visibility)
        assertTrue(PointrMapWidgetActivity.mapWidgetConfiguration.exitButtonShown)
        assertEquals(fields("command" to "poi", site, "poiExternalIdentifier" to "poi-office"), command("poi", "site-campus", "poi-office"))
        // A GPS position is sent to the activity before the path command.
        sendGpsFix(activity, 51.5005, -0.1295)
        assertEquals(fields("command" to "path", site, "poiExternalIdentifier" to "poi-cafe"), command("path", "site-campus", "poi-cafe"))
        assertEquals(
            fields("command" to "staticPath", site, "fromPoiExternalIdentifier" to "poi-entrance", "toPoiExternalIdentifier" to "poi-office"),
            command("staticPath", "site-campus", "poi-entrance", "poi-office")
        )
        // The static path is expected to end at poi-office's latitude, 51.5015.
        assertEquals(51.5015, widget.mapFragment.currentPath!!.points.last().lat, 0.0)
        assertEquals(
            fields("command" to "markMyCarForSite", site, "shouldShowPopup" to false, "animationType" to 2),
            command("markMyCarForSite", "site-campus", false, 2)
        )
        assertEquals(
            fields("command" to "markMyCarForLevel", site, building, "levelIndex" to 1, "shouldShowPopup" to true, "animationType" to 0),
            command("markMyCarForLevel", "site-campus", "building-main", 1, true, 0)
        )
        // Saving the mark gives myCarForSite a car to show.
        tap("Save")
        assertEquals(fields("command" to "myCarForSite", site, "animationType" to 1), command("myCarForSite", "site-campus", 1))
        // An animation type outside the known ones is flyOver.
        assertEquals(fields("command" to "myCarForSite", site, "animationType" to 2), command("myCarForSite", "site-campus", 7))
        // Two myCarForSite calls leave a single car feature on the map.
        assertEquals(1, cars.size)
        // An unknown site still ends in the same event, with the message in its error field.
        assertEquals("Site `site-nowhere` does not exist.", command("site", "site-nowhere")["error"])
    }

    @Test
    fun aCommandWaitsForTheStartOfPointrOffTheUiThread() {
        // Pointr starts with the command; its sites load while the UI thread goes on.
        val uiThreadFree = CountDownLatch(1)
        val released = LinkedBlockingQueue<Boolean>()
        Pointr.with(activity, PTRParams("client-1", "licence-1", server.url)).addListener(object : PointrListener {
            override fun onStateUpdated(state: Pointr.State?) {
                if (state == Pointr.State.LOADING_SITES) released.add(uiThreadFree.await(5, TimeUnit.SECONDS))
            }
        })
        manager.receiveCommand(view, "site", JavaOnlyArray.of("site-campus"))
        uiThreadFree.countDown()
        assertEquals(true, released.poll(10, TimeUnit.SECONDS))
        // The event still arrives once the sites have loaded.
        assertEquals(fields("command" to "site", "siteExternalIdentifier" to "site-campus"), (waitFor { events.poll() } as List<*>)[2])
    }

    @Test
    fun markMyCarEventsOnTheShownWidget() {
        sendGpsFix(activity, 51.5005, -0.1295)
        markTheCarAt(51.5012, -0.1288)
        assertEquals(listOf("Save", "Cancel"), sheetButtons())
        assertEquals(View.VISIBLE, binding.markMyCarPin.visibility)
        // Before saving, the module answers with the "No saved location" text.
        assertEquals(listOf("No saved location"), isMyCarMarked())

        tap("Save")
        val car = Pointr.pointr!!.myCarFeature!!.geometry() as Point
        assertEquals(51.5012, car.latitude(), 1e-5)
        assertEquals(-0.1288, car.longitude(), 1e-5)
        // The map's car source holds exactly the saved point.
        assertEquals(listOf(car), cars.map { it.geometry() })
        assertEquals(listOf(MarkMyCarEventType.Marked), Pointr.pointr!!.analyticsManager.markMyCarEvents)
        assertEquals(View.GONE, binding.markMyCarPin.visibility)
        // After saving, the callback gets a single null argument.
        assertEquals(listOf(null), isMyCarMarked())

        // The button reopens the sheet with the options for a marked car.
        binding.markMyCarButton.performClick()
        settle()
        assertEquals(listOf("Navigate", "Edit", "Clear", "Close"), sheetButtons())
        tap("Edit")
        assertEquals(View.VISIBLE, binding.markMyCarPin.visibility)
        // Cancelling an edit returns the sheet to the four marked-car options.
        tap("Cancel")
        assertEquals(listOf("Navigate", "Edit", "Clear", "Close"), sheetButtons())
        tap("Navigate")
        // Navigate draws a path that ends at the car.
        assertEquals(car.latitude(), widget.mapFragment.currentPath!!.points.last().lat, 1e-9)
        assertEquals(listOf("Cancel", "I'm at my car"), sheetButtons())
        tap("I'm at my car")
        // Confirms the dialog through its first button.
        ShadowDialog.getLatestDialog().findViewById<Button>(com.brabevel.core.R.id.dialog_button_one).performClick()
        settle()
        assertEquals("Your car's location was cleared", binding.toastView.text.toString())
        assertEquals(listOf("No saved location"), isMyCarMarked())
        assertTrue(cars.isEmpty())
        assertEquals(View.GONE, binding.markMyCarBottomSheet.visibility)
    }

    @Test
    fun markingIsRefusedWhenTheConfigurationDisablesIt() {
        // With marking disabled, the command still ends in its event, but neither the pin nor the
        // sheet is shown.
        PointrMapWidgetActivity.mapWidgetConfiguration.isMarkMyCarEnabled = false
        command("markMyCarForSite", "site-campus", true, 0)
        assertEquals(View.GONE, binding.markMyCarPin.visibility)
        assertEquals(View.GONE, binding.markMyCarBottomSheet.visibility)
    }
}
