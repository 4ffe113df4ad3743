/*
 * Wraps a native location handle, exposing coordinates, site, building and level as lazily fetched
 * properties, and writes the native serialized bytes into a Parcel. Each property calls its native
 * getter once, on first access, and caches the result. Site, building and level first try the
 * native object and then fall back to a site manager lookup by identifier. They yield null when
 * the identifier equals PositioningTypes.INVALID_INTEGER. The companion loads the "multiplatform"
 * native library, and LocationCreator reverses writeToParcel through deserialize0.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.LocationFactory
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

open class Location(cppSharedPtr: CppSharedPtr) : LocationAware(cppSharedPtr), Parcelable {

    open val lat: Double by lazy { getLat0(cppSharedPtr) }
    open val lon: Double by lazy { getLon0(cppSharedPtr) }
    open val geoPoint: GeoPoint? by lazy { getGeoPoint0(cppSharedPtr) }
    open val site: Site? by lazy {
        if (siteIdentifier == PositioningTypes.INVALID_INTEGER) return@lazy null
        getSite0(cppSharedPtr)?.let { return@lazy Site(it) }
        Pointr.getPointr()?.siteManager?.getSite(siteIdentifier)
    }
    open val siteIdentifier: Int by lazy { getSiteIdentifier0(cppSharedPtr) }
    open val building: Building? by lazy {
        if (buildingIdentifier == PositioningTypes.INVALID_INTEGER) return@lazy null
        getBuilding0(cppSharedPtr)?.let { return@lazy Building(it) }
        Pointr.getPointr()?.siteManager?.getBuilding(buildingIdentifier)
    }
    open val buildingIdentifier: Int by lazy { getBuildingIdentifier0(cppSharedPtr) }
    open val level: Level? by lazy {
        if (levelIndex == PositioningTypes.INVALID_INTEGER) return@lazy null
        // A level index only has meaning within a building, so an invalid building identifier also
        // yields null, even when the index itself is valid.
        if (buildingIdentifier == PositioningTypes.INVALID_INTEGER) return@lazy null

        getLevel0(cppSharedPtr)?.let { return@lazy Level(it) }
        // Fallback: look up the building by identifier, then take the first level whose index
        // matches; the result is null if the manager, building, levels or a match is missing.
        return@lazy Pointr.getPointr()?.siteManager?.let {
            val building = it.getBuilding(buildingIdentifier) ?: return@let null
            building.levels?.firstOrNull { it.index == levelIndex }
        }
    }
    open val levelIndex: Int by lazy { getLevelIndex0(cppSharedPtr) }

    constructor(latLon: GeoPoint, level: Level) : this(LocationFactory.create(latLon, level))

    constructor(latLon: GeoPoint) : this(LocationFactory.create(latLon))

    /**
     * Equality compares latitude, longitude and the resolved level, so site and building are
     * ignored; comparing may trigger native lookups and site manager queries.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Location) return false

        return lat == other.lat && lon == other.lon && level == other.level
    }

    /**
     * Mixes the same fields as equals, so equal locations hash alike; a null level contributes 0.
     */
    override fun hashCode(): Int {
        var result = lat.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + (level?.hashCode() ?: 0)
        return result
    }

    open fun isGeoValid(): Boolean {
        return isGeoValid0(cppSharedPtr)
    }

    open fun isValid(): Boolean {
        return isValid0(cppSharedPtr)
    }


    override fun toString(): String {
        return "($lat, $lon) R =  @$level "
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes only the native serialized bytes; the lazily cached values are recomputed after
        // LocationCreator rebuilds the object.
        dest.writeByteArray(serialize0(cppSharedPtr))
    }

    override fun describeContents(): Int {
        return 0
    }

    external private fun isValid0(cppSharedPtr: CppSharedPtr): Boolean

    external private fun isGeoValid0(cppSharedPtr: CppSharedPtr): Boolean

    external private fun getSiteIdentifier0(cppSharedPtr: CppSharedPtr): Int

    external private fun getSite0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    external private fun getLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    external private fun getLevel0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    external private fun getLon0(cppSharedPtr: CppSharedPtr): Double

    external private fun getLat0(cppSharedPtr: CppSharedPtr): Double

    external private fun getGeoPoint0(cppSharedPtr: CppSharedPtr): GeoPoint?

    external private fun getBuildingIdentifier0(cppSharedPtr: CppSharedPtr): Int

    external private fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    external private fun serialize0(cppSharedPtr: CppSharedPtr): ByteArray

    companion object {
        /**
         * Runs when Location is first initialised, so the native library is loaded before any of
         * the external functions are called.
         */
        init {
            System.loadLibrary("multiplatform")
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = LocationCreator()

        @JvmStatic
        external fun createLocation0(latitude: Double, longitude: Double, site: CppSharedPtr?, building: CppSharedPtr?, level: CppSharedPtr?): CppSharedPtr

        @JvmStatic
        external fun createLocationFromLatLon0(latitude: Double, longitude: Double): CppSharedPtr

        @JvmStatic
        external fun deserialize0(byteArray: ByteArray): CppSharedPtr
    }
}
