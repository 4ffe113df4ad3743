package com.brabevel.core.map.models

import java.util.UUID

/**
 * A symbol layer of the caller's own, added to the map with its own source of features.
 */
class PTRMapSymbolLayer(val identifier: String = "sym-${UUID.randomUUID()}")
