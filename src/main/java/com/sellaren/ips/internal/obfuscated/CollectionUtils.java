package com.sellaren.ips.internal.obfuscated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    /**
     * A new list of the elements in the collection's iteration order.
     */
    public static <T> List<T> toList(Collection<? extends T> collection)
    {
        return new ArrayList<>(collection);
    }
}
