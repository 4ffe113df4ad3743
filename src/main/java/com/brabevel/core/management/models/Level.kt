package com.brabevel.core.management.models

import com.brabevel.core.util.CppSharedPtr

/**
 * Wraps a level of a building of the native core. Levels with the same index in the same
 * building are equal.
 */
class Level(val cppSharedPtr: CppSharedPtr) {

    val index: Int by lazy { getIndex0(cppSharedPtr) }
    val building: Building? by lazy { getBuilding0(cppSharedPtr)?.let { Building(it) } }

    /**
     * The content server names levels by index only.
     */
    fun getShortTitle(): String? = index.toString()

    override fun equals(other: Any?): Boolean =
        other is Level && other.index == index && other.building == building

    override fun hashCode(): Int = 31 * index + (building?.hashCode() ?: 0)

    private external fun getIndex0(cppSharedPtr: CppSharedPtr): Int

    private external fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        external fun create0(building: CppSharedPtr, index: Int): CppSharedPtr
    }
}
