package com.brabevel.core.map.models

import com.brabevel.core.management.models.Level
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.Layer

/**
 * The SDK's own layers of a site's style end in "_ptr".
 */
val Layer.isPTRLayer: Boolean
    get() = id.endsWith("_ptr")

val Layer.isMarkMyCarLayer: Boolean
    get() = id.startsWith("mark-my-car")

/**
 * The layers of the map's location component (the blue dot).
 */
val Layer.isMapboxLocationLayer: Boolean
    get() = id.startsWith("mapbox-location")

/**
 * Shows only the features of the level: those whose number properties "sid", "bid" and "lvl" are
 * its site, building and index.
 */
fun Layer.updateLevel(level: Level) {
    val building = level.building
    filter = Expression.all(
        *listOfNotNull(
            building?.site?.let { Expression.eq(Expression.get("sid"), Expression.literal(it.internalIdentifier)) },
            building?.let { Expression.eq(Expression.get("bid"), Expression.literal(it.internalIdentifier)) },
            Expression.eq(Expression.get("lvl"), Expression.literal(level.index))
        ).toTypedArray()
    )
}
