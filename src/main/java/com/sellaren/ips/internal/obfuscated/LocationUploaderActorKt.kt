package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach

/**
 * Starts an actor in actorSystem that applies handleEvent to events in arrival order. The returned
 * channel is the actor's only input, and closing it ends the actor.
 */
fun createLocationUploaderActor(
    actorSystem: CoroutineScope,
    initialState: LocationUploaderState,
    handleEvent: suspend (LocationServiceEvent, LocationUploaderState) -> LocationUploaderState
): SendChannel<LocationServiceEvent> {
    return buildLocationUploaderActor(actorSystem, initialState, handleEvent)
}

private fun buildLocationUploaderActor(
    actorSystem: CoroutineScope,
    initialState: LocationUploaderState,
    handleEvent: suspend (LocationServiceEvent, LocationUploaderState) -> LocationUploaderState
): SendChannel<LocationServiceEvent> {
    return actorSystem.actor<LocationServiceEvent>(CoroutineName("location-uploader-actor")) {
        // State lives only inside the actor coroutine, so handleEvent is never run for two events
        // at once.
        var state = initialState
        // Each event yields the state handed to the next one.
        channel.consumeEach { event ->
            state = handleEvent(event, state)
        }
    }
}
