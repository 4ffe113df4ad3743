package com.brabevel

import com.google.gson.JsonParseException
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.service.PointrServiceParams

/**
 * Parser of the service parameters.
 */
object ServiceParamsParser {
    /**
     * Deserialized service parameters to platform's Java object.
     *
     * @return A represented instance of the PointrServiceParams if it's present. Null in case of failure.
     */
    @JvmStatic
    fun parseServiceParams(serializedParams: String) = try {
        // Only JsonParseException and its subclasses become null; other exceptions reach the
        // caller.
        PointrServiceParams.gson.fromJson(serializedParams, PointrServiceParams::class.java)
    } catch (ex: JsonParseException) {
        // The log names the target class only, not the input.
        Plog.e("Failed to deserialize ${PointrServiceParams::class.java}")
        null
    }
}
