package com.sellaren.ips.internal.obfuscated

import java.util.concurrent.ConcurrentHashMap

/** What a map's data was loaded as. */
class MapMetadata(val mapInfo: MapInfo)

/** The loaded data of the map of [mapKey]. */
class MapData(val mapKey: String, val metadata: MapMetadata, val positioningMap: PositioningMap)

/** Picks the map that positioning runs on from the maps loaded. */
interface PositioningMapDataSelector<K> {
    /** The keys whose maps were stored but could not be read. */
    val mapLoadFailures: EventStream<String>

    /** Each map selected. */
    val selections: EventStream<Selection<K>>

    /** The map selected last, or null. */
    val selection: Selection<K>?

    class Selection<K>(val key: K, val data: MapData)
}

/**
 * Keeps the maps of the map keys whose files [mapLoader]'s source stored, and selects the map of
 * [preferredMapKey] (by default the first map read): a map read again replaces its cached data and,
 * when selected, is selected again. Reads are told to [dataLogger].
 */
class CachingMapProvider(
    private val mapLoader: MapDataMapLoader,
    private val dataLogger: DataLoggerAndroid,
    private val cache: MutableMap<String, MapData>,
    private val selectionSubject: EventSubject<PositioningMapDataSelector.Selection<String>>,
    private val mapLoadFailureSubject: EventSubject<String>,
    private val preferredMapKey: String?,
    mapKeysChanges: EventStream<Any>
) : PositioningMapDataSelector<String> {
    /**
     * Bits 4 to 64 of [mask] take the defaults of the third to seventh parameters: a new cache, new
     * event subjects, no preferred key and the map key changes of [mapLoader]'s source; [marker] is
     * always null.
     */
    constructor(
        mapLoader: MapDataMapLoader,
        dataLogger: DataLoggerAndroid,
        cache: MutableMap<String, MapData>?,
        selectionSubject: EventSubject<PositioningMapDataSelector.Selection<String>>?,
        mapLoadFailureSubject: EventSubject<String>?,
        preferredMapKey: String?,
        mapKeysChanges: EventStream<Any>?,
        mask: Int,
        marker: Any?
    ) : this(
        mapLoader, dataLogger,
        if (mask and 4 != 0) ConcurrentHashMap() else cache!!,
        if (mask and 8 != 0) EventSubject.create() else selectionSubject!!,
        if (mask and 16 != 0) EventSubject.create() else mapLoadFailureSubject!!,
        if (mask and 32 != 0) null else preferredMapKey,
        if (mask and 64 != 0) mapLoader.mapDataSource.mapKeysChanges else mapKeysChanges!!
    )

    override val mapLoadFailures: EventStream<String> get() = mapLoadFailureSubject
    override val selections: EventStream<PositioningMapDataSelector.Selection<String>> get() = selectionSubject

    @Volatile
    override var selection: PositioningMapDataSelector.Selection<String>? = null
        private set

    init {
        mapKeysChanges.subscribe(EventListener<Any> { onMapStored(it.toString()) })
    }

    private fun onMapStored(mapKey: String) {
        val data = mapLoader.loadMapData(mapKey)
        dataLogger.log("map data of $mapKey " + if (data != null) "read" else "unreadable")
        if (data == null) {
            mapLoadFailureSubject.emit(mapKey)
            return
        }
        cache[mapKey] = data
        val current = selection
        if (current == null && (preferredMapKey == null || preferredMapKey == mapKey) || current?.key == mapKey) {
            PositioningMapDataSelector.Selection(mapKey, data).let {
                selection = it
                selectionSubject.emit(it)
            }
        }
    }
}
