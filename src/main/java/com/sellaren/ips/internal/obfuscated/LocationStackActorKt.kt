package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach

fun createLocationStackActor(
    actorSystem: CoroutineScope,
    state: LocationStackState,
    handler: suspend (LocationEvent, LocationStackState) -> LocationStackState
) = buildLocationStackActor(actorSystem, state, handler)

private fun buildLocationStackActor(
    actorSystem: CoroutineScope,
    state: LocationStackState,
    handler: suspend (LocationEvent, LocationStackState) -> LocationStackState
): SendChannel<LocationEvent> {
    return actorSystem.actor<LocationEvent>(
        CoroutineName("location-stack-actor")
    ) {
        // This local copy is the only mutable state and is reachable only inside the actor.
        var state = state
        // Messages are handled one at a time, so the handler never runs concurrently and each call
        // gets the state returned by the previous one.
        channel.consumeEach { message ->
            state = handler.invoke(message, state)
        }
    }
}
