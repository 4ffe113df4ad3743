package com.jalmerel

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.brabevel.core.management.Pointr
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets Android run until [value] gives something, for at most 15 seconds.
 */
internal fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        value()?.let { return it }
        assertTrue(System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/**
 * A GPS fix as Play services delivers it, once the maps SDK's position manager has it.
 */
internal fun sendGpsFix(context: Context, lat: Double, lon: Double) {
    val fix = android.location.Location("fused").apply { latitude = lat; longitude = lon; accuracy = 4f }
    context.sendBroadcast(
        Intent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES).setPackage(context.packageName)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix)))
    )
    waitFor { Pointr.pointr!!.positionManager.currentCalculatedLocation?.takeIf { it.lat == lat } }
}
