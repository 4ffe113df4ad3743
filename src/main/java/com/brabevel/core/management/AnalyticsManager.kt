package com.brabevel.core.management

import com.brabevel.MarkMyCarEventType
import com.brabevel.core.nativecore.wrappers.Plog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records the SDK's usage events.
 */
class AnalyticsManager internal constructor() {

    private val recordedMarkMyCarEvents = CopyOnWriteArrayList<MarkMyCarEventType>()

    /**
     * The mark-my-car events recorded since the SDK was set up, oldest first.
     */
    val markMyCarEvents: List<MarkMyCarEventType>
        get() = recordedMarkMyCarEvents

    fun addMarkMyCarEvent(type: MarkMyCarEventType) {
        Plog.i("Mark my car event: $type")
        recordedMarkMyCarEvents.add(type)
    }
}
