package com.brabevel

import android.content.Context
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.BoundingBox
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Finds the zoom level at which a site or a building reaches its display size: the size of the
 * screen's shorter side. The map measures zoom in density-independent pixels, its whole world
 * being 512 of them wide at zoom 0.
 */
class SiteBuildingGeometryManager(context: Context) {

    private val displaySize: Double = context.resources.displayMetrics.let {
        min(it.widthPixels, it.heightPixels) / it.density.toDouble()
    }

    fun getSitePixelSize(site: Site): Double = zoomToDisplaySize(site.boundingBox)

    fun getBuildingPixelSize(building: Building): Double = zoomToDisplaySize(building.boundingBox)

    /**
     * The zoom at which the box's longer side spans the display, from 0 to [MAX_ZOOM]; [MAX_ZOOM]
     * without a box.
     */
    private fun zoomToDisplaySize(box: BoundingBox?): Double {
        box ?: return MAX_ZOOM
        val width = (box.northEast.lon - box.southWest.lon) / 360.0
        val height = mercatorY(box.southWest.lat) - mercatorY(box.northEast.lat)
        val span = max(width, height)
        if (span <= 0.0) return MAX_ZOOM
        return log2(displaySize / (WORLD_SIZE * span)).coerceIn(0.0, MAX_ZOOM)
    }

    /**
     * Web Mercator: 0 at the north edge of the world, 1 at the south edge.
     */
    private fun mercatorY(lat: Double): Double {
        val s = sin(Math.toRadians(lat))
        return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
    }

    private companion object {
        const val WORLD_SIZE = 512.0
        const val MAX_ZOOM = 24.0
    }
}
