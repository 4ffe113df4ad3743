package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The coroutine scope the SDK's reporting runs in: a failing coroutine does not cancel the
 * others.
 */
class CoroutineWrapper {
    val scope: yy = yz.a(SupervisorJob() + Dispatchers.Default)
}
