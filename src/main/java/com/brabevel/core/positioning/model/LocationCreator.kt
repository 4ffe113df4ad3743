/*
 * Rebuilds a Location from a parcel by deserializing its native byte array; a missing array is
 * replaced by an empty one.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

internal class LocationCreator : Parcelable.Creator<Location> {

    override fun createFromParcel(parcel: Parcel): Location {
        val array = parcel.createByteArray() ?: ByteArray(0)
        return Location(Location.deserialize0(array))
    }

    override fun newArray(size: Int): Array<Location?> {
        return arrayOfNulls(size)
    }
}
