package com.brabevel.core.pathfinding

import com.brabevel.core.geometry.GeoPoint

/**
 * A route: its [points] from origin to target, and its [length] in metres.
 */
class Path(val points: List<GeoPoint>, val length: Double)
