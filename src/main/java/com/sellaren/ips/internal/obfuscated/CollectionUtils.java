package com.sellaren.ips.internal.obfuscated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * The size of the iterable when it is a collection, else the default.
     */
    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize)
    {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }

    /**
     * A new set of the elements in their iteration order; later duplicates are dropped.
     */
    public static <T> Set<T> toSet(Iterable<? extends T> iterable)
    {
        Set<T> set = new LinkedHashSet<>();
        for (T element : iterable) set.add(element);
        return set;
    }

    public static <T> List<T> listOf(T element)
    {
        return java.util.Collections.singletonList(element);
    }

    public static <T> List<T> listOfAll(T[] elements)
    {
        return java.util.Arrays.asList(elements);
    }
}
