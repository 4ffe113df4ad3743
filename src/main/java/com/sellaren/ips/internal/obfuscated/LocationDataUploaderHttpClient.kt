package com.sellaren.ips.internal.obfuscated

import java.io.IOException

/**
 * Uploads batches of logged locations of a building to the positioning backend
 * ([AndroidRequestClient.current]). A batch that cannot be uploaded is logged and dropped.
 */
class LocationDataUploaderHttpClient {
    fun upload(apiKey: String?, buildingId: String, batch: LocationDataBatch) {
        try {
            val client = AndroidRequestClient.current ?: throw IOException("no positioning backend client built")
            val headers = apiKey?.let { mapOf(MapHandler.API_KEY_HEADER to it) }.orEmpty()
            val response = client.post("buildings/$buildingId/locations", headers, SerializationProvider.create().writeValueAsString(batch))
            if (response.code / 100 != 2) throw IOException("HTTP ${response.code}")
        } catch (e: Exception) {
            logWarning("upload of ${batch.locations.size} locations of building $buildingId failed: $e")
        }
    }
}

/** The locations logged in a device session, as uploaded at [timestamp] (epoch ms). */
class LocationDataBatch(val deviceSessionId: String, val timestamp: Long, val locations: List<LocationRecord>)
