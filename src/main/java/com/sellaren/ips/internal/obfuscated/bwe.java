package com.sellaren.ips.internal.obfuscated;

import java.util.Collections;
import java.util.List;

/**
 * The shared empty list.
 */
public final class bwe
{
    private bwe()
    {
    }

    public static <T> List<T> a()
    {
        return Collections.emptyList();
    }
}
