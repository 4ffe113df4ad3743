/*
 * push takes a LocationEvent and returns nothing, while takeLocations is a suspending call that
 * yields a list of LocationRecord.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface LocationEventQueue {
    void push(LocationEvent event);

    Object takeLocations(Continuation<? super List<? extends LocationRecord>> continuation);
}
