package com.sellaren.ips.internal.obfuscated;

import java.util.Set;

/**
 * CollectionUtils' helpers under the name some classes call them by.
 */
public final class CollectionHelpers
{
    private CollectionHelpers()
    {
    }

    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize)
    {
        return CollectionUtils.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable)
    {
        return CollectionUtils.toSet(iterable);
    }
}
