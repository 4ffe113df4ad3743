package com.sellaren.ips.internal.obfuscated

import android.content.Context
import android.content.pm.PackageManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Makes the SDK's requests to the positioning backend. The backend's base URL is the app's
 * meta-data [BACKEND_URL] (AndroidManifest.xml); without it every request fails. The client last
 * built is [current]: the SDK's clients that are made without a context send through it.
 */
class AndroidRequestClient private constructor(val context: Context, private val baseUrl: String?) {
    class Response(val code: Int, private val headers: Map<String?, List<String>>, val body: ByteArray) {
        fun header(name: String): String? =
            headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()
    }

    class Builder(private val context: Context) {
        fun build(): AndroidRequestClient {
            val appContext = context.applicationContext
            val metaData = appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
            return AndroidRequestClient(appContext, metaData?.getString(BACKEND_URL)).also { current = it }
        }
    }

    /**
     * GET of [path] below the base URL; any HTTP status is a response.
     */
    fun get(path: String, headers: Map<String, String>): Response = send(path, headers, null)

    /**
     * POST of the JSON [body] to [path] below the base URL; any HTTP status is a response.
     */
    fun post(path: String, headers: Map<String, String>, body: String): Response = send(path, headers, body)

    private fun send(path: String, headers: Map<String, String>, json: String?): Response {
        val base = baseUrl ?: throw IOException("no positioning backend set (meta-data $BACKEND_URL)")
        val connection = URL(base.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (json != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(json.toByteArray()) }
            }
            val code = connection.responseCode
            val body = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            return Response(code, connection.headerFields, body ?: ByteArray(0))
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val BACKEND_URL = "com.sellaren.ips.BACKEND_URL"

        @Volatile
        @JvmStatic
        var current: AndroidRequestClient? = null
            private set
    }
}
