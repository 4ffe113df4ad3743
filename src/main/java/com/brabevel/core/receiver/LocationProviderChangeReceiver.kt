/*
 * Listens for system location-provider and location-mode broadcasts and relays them to listeners
 * through the inherited advertiser. Callers obtain the shared instance through the synchronized
 * getInstance and then register it with a context. Registration adds two separate intent filters,
 * and unregistration removes both in one call. On a provider change, the currently enabled GPS and
 * network providers are collected and passed to listeners; a mode change only signals that the
 * state changed.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.advertise

/**
 * A receiver to detect whether the Android API location service provider on the device has changed
 */
class LocationProviderChangeReceiver : PointrBroadcastReceiver<LocationProviderChangeReceiver.Listener>() {

    interface Listener : PointrBroadcastReceiver.Listener {
        /**
         * Called when the devices supported or currently available provider(s) have changed
         *
         * @param availableProviders the providers supported and available on the device
         */
        fun onAvailableProvidersChanged(availableProviders: List<String>) {}

        /**
         * Called on the system state changes
         */
        fun onLocationServiceStateChanged() {}
    }

    companion object {
        /**
         * Created lazily by getInstance and then reused; access is guarded by the companion
         * object's monitor.
         */
        private var receiverInstance: LocationProviderChangeReceiver? = null

        @Synchronized
        fun getInstance(): LocationProviderChangeReceiver {
            if (null == receiverInstance) {
                receiverInstance = LocationProviderChangeReceiver()
            }
            return receiverInstance!!
        }
    }


    override fun handleBroadcast(context: Context, intent: Intent) {
        when (intent.action) {
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                // If the location service is unavailable, the list stays empty and listeners are
                // still called, receiving an empty list.
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                val availableProviders = ArrayList<String>()
                locationManager?.let {

                    // Only the GPS and network providers are checked, so other providers never
                    // appear; for example, with only network enabled, listeners receive a list
                    // holding just the network provider.
                    if (it.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        availableProviders.add(LocationManager.GPS_PROVIDER)
                    }

                    if (it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        availableProviders.add(LocationManager.NETWORK_PROVIDER)
                    }
                }
                advertise(advertiser) {
                    it.onAvailableProvidersChanged(availableProviders)
                }
            }
            LocationManager.MODE_CHANGED_ACTION -> {
                advertise(advertiser) {
                    it.onLocationServiceStateChanged()
                }
            }
        }
    }

    override fun registerReceiver(context: Context) {
        super.registerReceiver(context)
        // These are two registrations with separate filters, and the single unregisterReceiver
        // call below removes the receiver for both.
        context.registerReceiver(this, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
    }

    override fun unregisterReceiver(context: Context) {
        super.unregisterReceiver(context)
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged rather than propagated; the second catch logs any other runtime exception the
        // same way.
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: ${e.localizedMessage}")
        } catch (e: RuntimeException) {
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: ${e.localizedMessage}")
        }
    }
}
