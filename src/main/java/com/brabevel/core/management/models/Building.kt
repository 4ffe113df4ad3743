package com.brabevel.core.management.models

import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr

/**
 * Wraps a building of the native core. Wrappers made from handles on the same building are equal.
 */
class Building(val cppSharedPtr: CppSharedPtr) {

    val internalIdentifier: Int by lazy { getInternalIdentifier0(cppSharedPtr) }
    val externalIdentifier: String by lazy { getExternalIdentifier0(cppSharedPtr) }
    val title: String by lazy { getTitle0(cppSharedPtr) }
    val boundingBox: BoundingBox? by lazy { boundingBoxOf(getBoundingBox0(cppSharedPtr)) }
    val site: Site? by lazy { getSite0(cppSharedPtr)?.let { Site(it) } }
    val levels: List<Level>? by lazy { getLevels0(cppSharedPtr).map { Level(it) } }

    /**
     * The level shown first, and the one a GPS fix inside the building is put on.
     */
    val defaultLevel: Level? by lazy { getDefaultLevel0(cppSharedPtr)?.let { Level(it) } }

    override fun equals(other: Any?): Boolean = other is Building && other.internalIdentifier == internalIdentifier

    override fun hashCode(): Int = internalIdentifier

    private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String

    private external fun getBoundingBox0(cppSharedPtr: CppSharedPtr): DoubleArray?

    private external fun getSite0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    private external fun getLevels0(cppSharedPtr: CppSharedPtr): Array<CppSharedPtr>

    private external fun getDefaultLevel0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        /**
         * Makes a native building of [site]; [bounds] are south, west, north, east.
         */
        @JvmStatic
        external fun create0(
            site: CppSharedPtr, internalIdentifier: Int, externalIdentifier: String, title: String,
            bounds: DoubleArray?, defaultLevelIndex: Int
        ): CppSharedPtr
    }
}
