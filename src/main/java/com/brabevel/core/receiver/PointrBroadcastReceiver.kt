package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Base of the SDK's receivers: a broadcast is handed to [handleBroadcast], and the receiver's
 * listeners are kept by [advertiser].
 */
abstract class PointrBroadcastReceiver<L : PointrBroadcastReceiver.Listener> : BroadcastReceiver() {

    /**
     * Marker of the listeners of a receiver.
     */
    interface Listener

    val advertiser: PTRAdvertiserImpl<L> = PTRAdvertiserImpl()

    final override fun onReceive(context: Context, intent: Intent) {
        handleBroadcast(context, intent)
    }

    abstract fun handleBroadcast(context: Context, intent: Intent)

    open fun registerReceiver(context: Context) {
        Plog.v("Registering ${javaClass.simpleName}")
    }

    open fun unregisterReceiver(context: Context) {
        Plog.v("Unregistering ${javaClass.simpleName}")
    }
}
