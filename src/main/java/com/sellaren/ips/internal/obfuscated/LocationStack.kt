package com.sellaren.ips.internal.obfuscated

/**
 * The stack of locations kept for upload: [push] queues an event, [takeLocations] takes the
 * saved locations off it.
 */
interface LocationStackActor : LocationEventQueue {
    fun sendMessage(message: LocationEvent)

    override fun push(event: LocationEvent) = sendMessage(event)

    override suspend fun takeLocations(): List<LoggedLocation>
}

/** A location as the location stack hands it on. */
interface LocationRecord

/**
 * A location saved on the location stack: when (epoch ms) and where it was, its uncertainty and
 * heading, the steps since the location saved before it and the app's state then.
 */
data class LoggedLocation(
    val timestamp: Long,
    val coordinate: Coordinate,
    val uncertaintyRadius: Double,
    val heading: Double,
    val steps: Int,
    val applicationState: ApplicationState
) : LocationRecord
