/*
 * Rebuilds a CalculatedLocation from a parcel by reading its byte array, using an empty array when
 * none was written, and passing it to native deserialization.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable

internal class CalculatedLocationCreator : Parcelable.Creator<CalculatedLocation> {

    override fun createFromParcel(parcel: Parcel): CalculatedLocation {
        val array = parcel.createByteArray() ?: ByteArray(0)
        return CalculatedLocation(CalculatedLocation.deserializeCalculatedLocation0(array))
    }

    override fun newArray(size: Int): Array<CalculatedLocation?> {
        return arrayOfNulls(size)
    }
}
