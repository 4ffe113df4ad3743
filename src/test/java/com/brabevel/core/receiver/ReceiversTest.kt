/*
 * Robolectric tests for two location receivers. The GPS receiver is fed both by direct onReceive
 * calls and by broadcasts to the receiver the manifest declares, and only a matching action
 * carrying at least one location may reach its listeners. The provider-change receiver is a
 * singleton: it is registered at runtime, shadow LocationManager switches providers, and its
 * advertiser passes provider lists and mode changes to listeners until it is unregistered.
 * Broadcasts are only delivered when the test idles the main looper.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds an intent limited to this app's package, with a LocationResult of the given locations
     * under the extra the receiver reads. With no locations the result is empty.
     */
    private fun gpsIntent(action: String, vararg locations: Location) = Intent(action)
        .setPackage(context.packageName)
        .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(locations.toList()))

    @Test
    fun gpsReceiverHandsLocationsToItsListenersOnly() {
        val received = CopyOnWriteArrayList<List<Location>>()
        val done = CountDownLatch(1)
        // The listener is registered on the receiver class, not on one instance, so it also hears
        // the instance the system creates for a broadcast.
        GpsBroadcastReceiver.addGpsListener(object : GpsBroadcastReceiver.Listener {
            override fun onGpsLocationsReceived(listOfGpsLocations: List<Location>) {
                received.add(listOfGpsLocations)
                done.countDown()
            }
        })
        val fix = Location("fused").apply { latitude = 41.0; longitude = 29.0 }

        // ignored: another action, and a result without locations
        GpsBroadcastReceiver().onReceive(context, gpsIntent("other.action", fix))
        context.sendBroadcast(gpsIntent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES))
        // delivered through the receiver the manifest declares
        context.sendBroadcast(gpsIntent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES, fix))
        // Broadcasts are queued on the main looper and reach receivers only when it runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Waits a little longer after the first delivery so a second, unexpected delivery would
        // show up in the count.
        Thread.sleep(100)
        assertEquals(1, received.size)
        assertEquals(41.0, received[0].single().latitude, 0.0)
    }

    @Test
    fun providerReceiverListsEnabledProvidersAndForwardsModeChanges() {
        val providers = mutableListOf<List<String>>()
        var modeChanges = 0
        // getInstance returns the shared receiver, and listeners are added through its advertiser
        // rather than to the receiver itself.
        val receiver = LocationProviderChangeReceiver.getInstance()
        receiver.advertiser.addListener(object : LocationProviderChangeReceiver.Listener {
            override fun onAvailableProvidersChanged(availableProviders: List<String>) {
                providers.add(availableProviders)
            }

            override fun onLocationServiceStateChanged() {
                modeChanges++
            }
        })
        receiver.registerReceiver(context)
        // The shadow lets the test switch providers on and off, and this makes the system send
        // provider-change broadcasts.
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))

        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(Looper.getMainLooper()).idle()
        // Network was enabled first, yet the expected list puts GPS first, so the order of the
        // list does not follow the order of enabling.
        assertEquals(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER), providers.last())

        context.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, modeChanges)

        receiver.unregisterReceiver(context)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        // After unregistering, disabling GPS adds no new list, so the last list still names both
        // providers.
        assertEquals(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER), providers.last())
    }
}
