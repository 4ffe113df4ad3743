/*
 * Loads one positioning map for a fixed map key from the file the cache loader keeps, and reports
 * load problems as error events. Nothing happens until startLoading is called. It subscribes to
 * the cache loader's load states, turning no-connection and failed states into errors. It also
 * subscribes to the loader's map-key changes, and each change rereads the cached file, parses it
 * and picks the first base map. The selected map is kept in a field that getPositioningMap
 * returns, and every error goes through one subject that getLoadFailures exposes as a stream.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.MapKey;
import com.sellaren.ips.SellarenIPSError;
import com.sellaren.ips.internal.obfuscated.CollectionUtils;
import com.sellaren.ips.internal.obfuscated.EventListener;
import com.sellaren.ips.internal.obfuscated.EventStream;
import com.sellaren.ips.internal.obfuscated.EventSubject;
import com.sellaren.ips.internal.obfuscated.LoadedMapData;
import com.sellaren.ips.internal.obfuscated.MapIdentifier;
import com.sellaren.ips.internal.obfuscated.MapKind;
import com.sellaren.ips.internal.obfuscated.ParamChecks;
import com.sellaren.ips.internal.obfuscated.PositioningMap;
import com.sellaren.ips.internal.obfuscated.PositioningMapData;
import com.sellaren.ips.internal.obfuscated.PositioningMapDataCacheLoader;
import com.sellaren.ips.internal.obfuscated.PositioningMapDataLoader;
import com.sellaren.ips.internal.obfuscated.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The MapSession is responsible for loading a positioning map and holding positioning map related
 * data.
 */
public final class MapSessionImpl implements MapSession {
    private final MapKey mapKey;
    private final PositioningMapDataCacheLoader positioningMapDataCacheLoader;
    private final PositioningMapDataLoader positioningMapDataLoader;
    /**
     * Emitting side of the error events; loadFailureEvents refers to this same object, typed as a
     * read-only stream for callers.
     */
    private final EventSubject<SellarenIPSError> loadFailures;
    private final EventStream<SellarenIPSError> loadFailureEvents;
    /**
     * Collects the subscriptions startLoading makes; each call to it adds two more.
     */
    private final List<Subscription> subscriptions;
    /**
     * Currently selected map, null until a key change reads a file that has a base map; a later
     * read that yields no data does not clear it.
     */
    private PositioningMap positioningMap;

    public MapSessionImpl(MapKey mapKey, PositioningMapDataCacheLoader positioningMapDataCacheLoader,
                          PositioningMapDataLoader positioningMapDataLoader) {
        ParamChecks.checkParameterIsNotNull(mapKey, "mapKey");
        ParamChecks.checkParameterIsNotNull(positioningMapDataCacheLoader, "positioningMapDataCacheLoader");
        ParamChecks.checkParameterIsNotNull(positioningMapDataLoader, "positioningMapDataLoader");

        this.mapKey = mapKey;
        this.positioningMapDataCacheLoader = positioningMapDataCacheLoader;
        this.positioningMapDataLoader = positioningMapDataLoader;

        loadFailures = EventSubject.create();

        ParamChecks.checkExpressionValueIsNotNull(loadFailures, "_loadFailures");
        loadFailureEvents = loadFailures;
        subscriptions = new ArrayList<>();
    }

    /**
     * Provides the default positioning map out of a positioning map data set, or null if it has none.
     */
    private PositioningMap selectPositioningMap(PositioningMapData positioningMapData) {
        // Only base maps are candidates. With base maps keyed A and B listed in that order, the
        // map for A is returned; with no base maps the result is null.
        MapKind mapKind = MapKind.BASE;
        List<MapIdentifier> keys = CollectionUtils.toList(positioningMapData.getMapsOfKind(mapKind).keySet());
        if (!keys.isEmpty()) {
            return positioningMapData.getPositioningMap(keys.get(0));
        }

        return null;
    }

    /**
     * Maps a cache load state to at most one error: no connection and generic failure each emit
     * their own error, and any other state emits nothing.
     */
    private void reportCacheLoadFailure(PositioningMapDataCacheLoader.CacheLoadState cacheLoadState) {
        SellarenIPSError error;

        if (cacheLoadState instanceof PositioningMapDataCacheLoader.CacheLoadState.NoInternetConnection) {
            error = SellarenIPSError.FailedToLoadMapDataDueToNoInternetConnection;
        } else if (cacheLoadState instanceof PositioningMapDataCacheLoader.CacheLoadState.Failed) {
            error = SellarenIPSError.FailedToLoadMapData;
        } else {
            return;
        }

        loadFailures.emit(error);
    }

    /**
     * Runs on each map-key change. A null read leaves positioningMap as it was, yet the check
     * below still emits FailedToLoadMapData, as it also does when the data holds no base map.
     */
    private void loadPositioningMap() {
        PositioningMapData positioningMapData = readCachedPositioningMap();

        if (positioningMapData != null) {
            positioningMap = selectPositioningMap(positioningMapData);
        }

        if (positioningMapData == null || positioningMap == null) {
            loadFailures.emit(SellarenIPSError.FailedToLoadMapData);
        }
    }

    private PositioningMapData readCachedPositioningMap() {
        PositioningMapData positioningMapData;

        PositioningMapDataCacheLoader cacheLoader = positioningMapDataCacheLoader;
        String value = mapKey.getValue();
        ParamChecks.checkExpressionValueIsNotNull(value, "mapKey.value");

        // The cache loader locates the file for this key; a null file means nothing is cached, and
        // null is returned without parsing.
        File cacheBackedFile = cacheLoader.getCachedFile(value);
        positioningMapData = null;

        if (cacheBackedFile != null) {
            // Any exception from parsing is caught and treated like missing data, so the caller
            // sees only a null result and reports it as a failed load.
            try {
                LoadedMapData loadedData = positioningMapDataLoader.load(cacheBackedFile);
                if (loadedData != null) {
                    // may return null
                    positioningMapData = loadedData.getPositioningMapData();
                }
            } catch (Exception e) {
                positioningMapData = null;
            }
        }

        return positioningMapData;
    }

    @Override
    public PositioningMap getPositioningMap() {
        return positioningMap;
    }

    @Override
    public EventStream<SellarenIPSError> getLoadFailures() {
        return loadFailureEvents;
    }

    @Override
    public void startLoading() {
        // Both listeners are attached before the cache loader is started at the end, so states and
        // key changes it emits once started reach this session.
        Subscription subscription = positioningMapDataCacheLoader.getLoadStates().subscribe(
                new EventListener<PositioningMapDataCacheLoader.CacheLoadState>() {
            @Override
            public final void onEvent(PositioningMapDataCacheLoader.CacheLoadState loadState) {
                ParamChecks.checkExpressionValueIsNotNull(loadState, "it");
                reportCacheLoadFailure(loadState);
            }
        });
        ParamChecks.checkExpressionValueIsNotNull(subscription, "positioningMapDataCacheL\u2026LoadFailure(it)\n        }");
        subscriptions.add(subscription);

        Subscription subscription2 = positioningMapDataCacheLoader.getMapKeysChanges().subscribe(new EventListener<Object>() {
            @Override
            public final void onEvent(Object obj) {
                loadPositioningMap();
            }
        });
        ParamChecks.checkExpressionValueIsNotNull(subscription2, "positioningMapDataCacheL\u2026apKeysChanged()\n        }");
        subscriptions.add(subscription2);

        positioningMapDataCacheLoader.startLoading();
    }
}
