package com.brabevel.core.management

import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRBaseError
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Sets the SDK up against the maps content server at [baseUrl] and starts it; [states] gets every
 * state it goes through. Returns once the start has ended.
 */
internal fun startPointr(baseUrl: String, states: LinkedBlockingQueue<Pointr.State> = LinkedBlockingQueue()): Pointr {
    val pointr = Pointr.with(RuntimeEnvironment.getApplication(), PTRParams("client-1", "licence-1", baseUrl))
    val ended = LinkedBlockingQueue<Pointr.State>()
    pointr.addListener(object : PointrListener {
        override fun onStateUpdated(state: Pointr.State?) {
            states.add(state!!)
            if (state == Pointr.State.RUNNING || state.`val` <= Pointr.State.OFF.`val`) ended.add(state)
        }
    })
    pointr.start()
    assertNotNull(ended.poll(30, TimeUnit.SECONDS))
    return pointr
}

/**
 * Loads the site's content and returns what its completion reported: successful, isOnlineData and
 * the errors' causes.
 */
internal fun Pointr.loadContent(site: Site): List<Any> {
    val completions = LinkedBlockingQueue<List<Any>>()
    val listener = object : DataManager.Listener {
        override fun onDataManagerCompleteAllForSite(
            site: Site, successful: Boolean, isOnlineData: Boolean, errors: List<PTRBaseError>
        ) {
            completions.add(listOf(site.externalIdentifier, successful, isOnlineData, errors.map { it.cause }))
        }
    }
    dataManager.addListener(listener)
    dataManager.loadDataForSite(site)
    val completion = completions.poll(30, TimeUnit.SECONDS)
    dataManager.removeListener(listener)
    return completion!!
}
