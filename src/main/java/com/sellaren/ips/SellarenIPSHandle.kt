package com.sellaren.ips

import com.sellaren.ips.internal.BasePositioningProvider
import com.sellaren.ips.internal.obfuscated.MainThreadHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An SDK attached to a [SellarenIPSManager]: its positioning stream, its status listeners (told on
 * the main thread) and its lifecycle.
 */
class SellarenIPSHandle internal constructor(
    mainThreadHandler: MainThreadHandler,
    createProvider: (SellarenIPS.StatusListener) -> BasePositioningProvider,
    private val onDetach: (SellarenIPSHandle) -> Unit
) {
    private val statusListeners = CopyOnWriteArrayList<SellarenIPS.StatusListener>()
    private val provider = createProvider(SellarenIPS.StatusListener { error ->
        mainThreadHandler.post { statusListeners.forEach { it.onError(error) } }
    })

    fun positioning(): PositioningApi = provider

    fun addStatusListener(listener: SellarenIPS.StatusListener) {
        statusListeners.addIfAbsent(listener)
    }

    fun start() = provider.start()

    fun stop() = provider.stop()

    /**
     * Releases the handle from its manager; a later terminate of the manager leaves it alone.
     */
    fun detach() = onDetach(this)

    internal fun loseAttachment() = provider.stop()
}
