package com.sellaren.ips.internal.obfuscated;

/**
 * The source of the SDK's map data: a cache loader of map files.
 */
public interface MapDataSource extends PositioningMapDataCacheLoader
{
}
