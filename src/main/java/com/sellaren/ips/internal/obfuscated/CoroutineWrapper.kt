package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The coroutine scope the SDK's reporting runs in: a failing coroutine does not cancel the
 * others.
 */
class CoroutineWrapper {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
