package com.sellaren.ips.internal.obfuscated

/**
 * A map info as JSON holds it: the fields mapId and, when known, floorId.
 */
class MapInfoData @JvmOverloads constructor(mapId: String, floorId: String? = null) : MapInfo(mapId, floorId) {
    fun write(json: JsonModelWriter) {
        json.writeStringField("mapId", mapId)
        floorId?.let { json.writeStringField("floorId", it) }
    }

    companion object {
        /** Reads the map info object that the reader is at. */
        @JvmStatic
        fun read(json: JsonModelReader): MapInfoData {
            var mapId: String? = null
            var floorId: String? = null
            json.beginObject()
            while (json.hasNext()) {
                when (json.nextName()) {
                    "mapId" -> mapId = json.nextString()
                    "floorId" -> floorId = json.nextString()
                    else -> json.skipValue()
                }
            }
            json.endObject()
            return MapInfoData(mapId ?: throw MissingFieldException("mapId is missing"), floorId)
        }
    }
}
