package com.sellaren.ips.internal.obfuscated;

import java.io.File;

/**
 * Reads the positioning map data of a map file.
 */
public interface PositioningMapDataLoader
{
    LoadedMapData load(File mapFile) throws Exception;
}
