package com.brabevel.core.management.models

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr

/**
 * Wraps a site of the native core. Wrappers made from handles on the same site are equal.
 */
class Site(val cppSharedPtr: CppSharedPtr) {

    val internalIdentifier: Int by lazy { getInternalIdentifier0(cppSharedPtr) }
    val externalIdentifier: String by lazy { getExternalIdentifier0(cppSharedPtr) }
    val title: String by lazy { getTitle0(cppSharedPtr) }
    val boundingBox: BoundingBox? by lazy { boundingBoxOf(getBoundingBox0(cppSharedPtr)) }
    val buildings: List<Building> by lazy { getBuildings0(cppSharedPtr).map { Building(it) } }

    override fun equals(other: Any?): Boolean = other is Site && other.internalIdentifier == internalIdentifier

    override fun hashCode(): Int = internalIdentifier

    private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String

    private external fun getBoundingBox0(cppSharedPtr: CppSharedPtr): DoubleArray?

    private external fun getBuildings0(cppSharedPtr: CppSharedPtr): Array<CppSharedPtr>

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        /**
         * Makes a native site; [bounds] are south, west, north, east.
         */
        @JvmStatic
        external fun create0(internalIdentifier: Int, externalIdentifier: String, title: String, bounds: DoubleArray?): CppSharedPtr
    }
}

/**
 * The box of native bounds: south, west, north, east.
 */
internal fun boundingBoxOf(bounds: DoubleArray?): BoundingBox? =
    bounds?.let { BoundingBox(GeoPoint(it[0], it[1]), GeoPoint(it[2], it[3])) }
