/*
 * Buffers logged locations inside an actor and hands them out on request. Pushed positions are
 * kept only if they pass a status check, a distance check and a time check against the last kept
 * location. Reset messages count steps between kept locations, and the count is stored in the next
 * kept one. TakeLocations drains the buffer through a deferred, and Idle clears the whole buffer
 * state. All changes go through the single actor coroutine, which replaces an immutable state copy
 * per message.
 */
package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

internal class LocationStackActorImpl(
  initialState: LocationStackState,
  val locationStackActorScope: CoroutineScope,
) : LocationStackActor {

  /**
   * The actor starts when this object is built, in the given scope, and lives as long as that
   * scope.
   */
  private val locationStackActor = createLocationStackActor(
    actorSystem = locationStackActorScope, state = initialState,
    handler = { message, state -> onLocationStackMessage(message, state) }
  )

  /**
   * Fire-and-forget: the send runs in a new coroutine, so callers never suspend, and a send to a
   * closed channel is dropped, failing a take's deferred.
   */
  override fun sendMessage(message: LocationEvent) {
    locationStackActorScope.launch {
      try {
        locationStackActor.send(message)
      } catch (e: ClosedSendChannelException) {
        // the actor's channel is already closed, the message is dropped; a waiting take gets the error
        (message as? LocationEvent.TakeLocations)?.deferred?.completeExceptionally(e)
      }
    }
  }

  /**
   * Suspends until the actor handles the request. If the channel is closed, the await rethrows the
   * ClosedSendChannelException set by sendMessage.
   */
  override suspend fun takeLocations(): List<LoggedLocation> {
    val result: CompletableDeferred<List<LoggedLocation>> = CompletableDeferred()
    sendMessage(LocationEvent.TakeLocations(result))
    return result.await()
  }

  private fun onLocationStackMessage(message: LocationEvent, currentState: LocationStackState): LocationStackState =
    when (message) {
      is LocationEvent.Idle -> currentState.copy(
        savedLocations = emptyList(),
        lastLocation = null,
        stepsSinceLastWrite = 0,
      )

      is LocationEvent.TakeLocations -> {
        // The list is copied before the buffer is emptied. lastLocation and the step count stay,
        // so later pushes are still filtered against the last kept location.
        message.deferred.complete(currentState.savedLocations.toList())
        currentState.copy(savedLocations = emptyList())
      }

      is LocationEvent.Reset -> {
        // Reset does not touch the buffer. It only advances the counter that the next kept
        // location records.
        currentState.copy(
          // one more step since the last saved location
          stepsSinceLastWrite = currentState.stepsSinceLastWrite + 1
        )
      }

      is LocationEvent.PushLocation -> {
        val lastLocation = currentState.lastLocation
        // Unconfirmed positions pass only while forceDbUploads is set.
        val locationStatusCheck = message.status == LocationStatus.CONFIRMED || currentState.forceDbUploads
        // The comparison is strict: a distance exactly equal to the minimum is rejected.
        val distanceCheck = lastLocation === null || coordinateDistance(message.coordinate, lastLocation.coordinate) > currentState.minimumDistanceBetweenLocations
        // With the last kept at 10000 ms and a minimum of 2 s, a push at 12000 gives 2000, which
        // is not over 2000, so it is rejected. A push at 12001 is kept.
        val timeCheck = lastLocation === null || message.timestamp.millis - lastLocation.timestamp > currentState.minimumTimeBetweenLocations.toMillis()

        // A rejected push returns the state unchanged, so the step count keeps growing.
        if (locationStatusCheck && distanceCheck && timeCheck) {
          val location = LoggedLocation(
            timestamp = message.timestamp.millis,
            coordinate = message.coordinate,
            uncertaintyRadius = message.uncertaintyRadius,
            heading = message.heading,
            steps = currentState.stepsSinceLastWrite,
            applicationState = message.applicationState,
          )

          currentState.copy(
            savedLocations = currentState.savedLocations + location,
            lastLocation = location,
            stepsSinceLastWrite = 0,
          )
        } else {
          currentState
        }
      }
    }
}

/**
 * Public entry point that builds the same kind of actor as the class uses, with a caller-supplied
 * handler.
 */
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
  // The handler runs once per message, strictly in turn, and its result becomes the state for the
  // next message.
  return actorSystem.actor<LocationEvent>(
    CoroutineName("location-stack-actor")
  ) {
    var state = state
    channel.consumeEach { message ->
      state = handler.invoke(message, state)
    }
  }
}
