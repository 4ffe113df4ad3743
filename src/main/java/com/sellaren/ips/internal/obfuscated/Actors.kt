package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/** The scope the SDK's actors run in. */
typealias ActorSystem = CoroutineScope

/** The name of an actor's coroutine. */
typealias ActorName = CoroutineName

/** The inbox of an actor. */
typealias LocationActor<T> = SendChannel<T>

/** Thrown by a send to an actor whose inbox is closed. */
typealias ChannelClosedException = ClosedSendChannelException

/**
 * Starts an actor named [name] in this scope; [block] consumes its inbox.
 */
fun <T> ActorSystem.createActor(name: ActorName, block: suspend ActorScope<T>.() -> Unit): LocationActor<T> =
    actor(name, block = block)

/** Where the SDK's blocking backend calls run. */
fun coroutineDispatcher(): CoroutineContext = Dispatchers.IO

/** This string as a UUID, or null when it is none. */
fun String.toUuidOrNull(): UUID? = try {
    UUID.fromString(this)
} catch (e: IllegalArgumentException) {
    null
}
