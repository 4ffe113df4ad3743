package com.sellaren.ips.internal.obfuscated

import java.io.IOException
import java.net.URLEncoder

/**
 * Fetches the latest map files from the positioning backend into [mapFiles] and reads their
 * version ids.
 */
class MapHandler(
    private val requestClient: AndroidRequestClient,
    private val retryPolicy: DefaultRetryPolicy,
    private val mapFiles: MapFiles
) {
    /**
     * Asks for the latest map file of [mapKey], telling the backend the version already stored so
     * that it can answer "no update". Every failure is a [MapFetchResult.Failure] carrying a
     * [WrappedException].
     */
    fun fetchLatest(apiKey: String, mapKey: String): MapFetchResult = try {
        val stored = mapFiles.readVersionIdOrNull(mapKey, MapFiles.FileType.SLNR)
        val path = "maps/${URLEncoder.encode(mapKey, "UTF-8")}/latest" +
            (stored?.let { "?versionId=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        val response = retryPolicy.execute { requestClient.get(path, mapOf(API_KEY_HEADER to apiKey)) }
        when {
            response.code == 304 && stored != null -> MapFetchResult.NoUpdate(stored)
            response.code == 200 -> {
                val versionId = response.header(VERSION_HEADER) ?: throw IOException("map file of $mapKey without version id")
                mapFiles.write(mapKey, MapFiles.FileType.SLNR, response.body, versionId)
                MapFetchResult.Downloaded(versionId)
            }
            else -> throw IOException("HTTP ${response.code} for the map file of $mapKey")
        }
    } catch (e: Exception) {
        MapFetchResult.Failure(WrappedException(e))
    }

    /**
     * @throws IOException when no map file of [mapKey] is stored.
     */
    fun readMapVersionId(mapKey: String, type: MapFiles.FileType): String = mapFiles.readVersionId(mapKey, type)

    companion object {
        const val API_KEY_HEADER = "X-Api-Key"
        const val VERSION_HEADER = "X-Map-Version-Id"
    }
}
