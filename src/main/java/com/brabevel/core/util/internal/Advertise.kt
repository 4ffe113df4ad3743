package com.brabevel.core.util.internal

import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Tells every listener of [advertiser] about an event.
 */
fun <T> advertise(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) = advertiser.advertise(block)
