package com.brabevel.core.service

import com.brabevel.core.management.models.PTRParams
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads JSON documents from the maps content server at the SDK's base URL, on the calling
 * thread. Each request names the client, its licence key and the environment.
 */
internal class ContentService(private val params: PTRParams) {

    @Throws(IOException::class, org.json.JSONException::class)
    fun get(path: String): JSONObject {
        val connection = URL(params.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        connection.setRequestProperty("X-Client-Id", params.clientId)
        connection.setRequestProperty("X-Licence-Key", params.licenceKey)
        connection.setRequestProperty("X-Environment", params.environment.name)
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("${connection.responseCode} ${connection.responseMessage} for $path")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
