package com.sellaren.ips

import java.util.Date

/**
 * The direction the device faces, in degrees, at [time].
 */
data class Heading(val angle: Double, val time: Date)
