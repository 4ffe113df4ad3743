package com.brabevel.core.service

import com.google.gson.Gson

/**
 * The service parameters handed to the SDK as JSON (see ServiceParamsParser).
 */
class PointrServiceParams {
    companion object {
        val gson = Gson()
    }
}
