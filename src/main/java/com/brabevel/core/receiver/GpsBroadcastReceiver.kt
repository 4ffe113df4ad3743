/*
 * Receives broadcasts carrying fused location results and forwards the contained GPS locations to
 * registered listeners. Listeners are held in a companion-level advertiser shared by all receiver
 * instances. Each notification is submitted to a cached thread pool, so listeners run off the
 * broadcast thread. Intents with any other action, results without locations, and extraction
 * failures are only logged.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * BroadcastReceiver for GPS updates
 */
class GpsBroadcastReceiver : PointrBroadcastReceiver<GpsBroadcastReceiver.Listener>() {

    interface Listener : PointrBroadcastReceiver.Listener {
        /**
         * Called when there are new GPS updates
         *
         * @param listOfGpsLocations The list of GPS updates received
         */
        fun onGpsLocationsReceived(listOfGpsLocations: List<Location>)
    }

    companion object {
        private val advertiserImpl: PTRAdvertiserImpl<Listener> = PTRAdvertiserImpl()

        const val ACTION_PROCESS_UPDATES = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"

        fun addGpsListener(listener: Listener) {
            advertiserImpl.addListener(listener)
        }

        fun removeGpsListener(listener: Listener) {
            advertiserImpl.removeListener(listener)
        }
    }

    /**
     * Each receiver instance creates its own pool, whose idle threads are reused across later
     * broadcasts.
     */
    private val listenerThreadPool: ExecutorService = Executors.newCachedThreadPool()

    override fun handleBroadcast(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES) {
            return
        }
        Plog.v("Processing GPS location updates")

        try {
            // extractResult gives null when the intent holds no LocationResult, and the elvis
            // branch below logs that case.
            LocationResult.extractResult(intent)?.run {
                if (locations.isEmpty()) {
                    Plog.w("No GPS location returned")
                    // Returns from handleBroadcast without notifying any listener.
                    return
                } else {
                    advertise(advertiserImpl) { listener ->
                        listenerThreadPool.submit {
                            listener.onGpsLocationsReceived(locations)
                        }
                    }
                }
            } ?: run {
                Plog.w("No GPS location result")
            }
        } catch (e: Exception) {
            // Exceptions thrown while extracting or dispatching are caught and logged here;
            // exceptions inside listener callbacks happen on pool threads and do not reach this
            // catch.
            Plog.e("Cannot get GPS location updates due to: ${e.message}")
        }

    }
}
