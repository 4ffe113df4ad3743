/*
 * The place getters and the extra values all read through one native handle. Place queries go to a
 * Location built on that same handle. Accuracy, heading, heading accuracy and state are fetched
 * from native code on every call and never kept in Java. So the heading class, the Android
 * conversion, equality and hashing each make several native calls whenever they run.
 */
package com.brabevel.core.positioning.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.management.models.Building;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.util.CppSharedPtr;

import java.util.Objects;

/**
 * Wraps a location computed by the native core: a {@link Location} with its accuracy, heading and
 * state. Accuracies are in metres, heading and heading accuracy in degrees clockwise from north;
 * {@link PositioningTypes#INVALID_FLOAT} marks a missing value.
 */
public class CalculatedLocation extends LocationAware implements Parcelable {

    static {
        // Loads the native library when the class is first initialized, before any native method
        // below can be called.
        System.loadLibrary("multiplatform");
    }

    /**
     * Android's Parcelable contract looks this public static field up by its name when reading
     * instances back from a parcel.
     */
    public static final Parcelable.Creator<CalculatedLocation> CREATOR = new CalculatedLocationCreator();

    /**
     * Heading accuracies up to this many degrees are HIGH.
     */
    private static final double HIGH_HEADING_ACCURACY = 30.0;

    /**
     * The state crosses to native code as its ordinal, so the constant order must match the native
     * values: ACTIVE is 0 and LOST is 1.
     */
    public enum LocationState {
        ACTIVE,
        LOST
    }

    /**
     * Computed in Java by getHeadingAccuracyClass and never stored natively.
     */
    public enum HeadingAccuracyClass {
        HIGH,
        LOW
    }

    /**
     * Built on this object's own handle, so it sees the same native data as the calculated
     * location.
     */
    private final Location location;

    public CalculatedLocation(CppSharedPtr cppSharedPtr) {
        super(cppSharedPtr);
        // The native calculated location is a native location too.
        location = new Location(cppSharedPtr);
    }

    public CalculatedLocation(Location location, double accuracy, double heading, double headingAccuracy,
                              LocationState state) {
        // Native code builds a new calculated location from the given location's handle, with the
        // state passed as its ordinal.
        this(createCalculatedLocation0(location.getCppSharedPtr(), accuracy, heading, headingAccuracy, state.ordinal()));
    }

    public Location getLocation() {
        return location;
    }

    public Site getSite() {
        return location.getSite();
    }

    public Building getBuilding() {
        return location.getBuilding();
    }

    public Level getLevel() {
        return location.getLevel();
    }

    public double getLat() {
        return location.getLat();
    }

    public double getLon() {
        return location.getLon();
    }

    public GeoPoint getGeoPoint() {
        return location.getGeoPoint();
    }

    public boolean isValid() {
        return location.isValid();
    }

    public boolean isGeoValid() {
        return location.isGeoValid();
    }

    /**
     * None of these values is kept in Java, so each call repeats the native lookup.
     */
    public double getAccuracy() {
        return getAccuracy0(getCppSharedPtr());
    }

    public double getHeading() {
        return getHeading0(getCppSharedPtr());
    }

    public double getHeadingAccuracy() {
        return getHeadingAccuracy0(getCppSharedPtr());
    }

    public LocationState getState() {
        // Maps the native number back to the enum by position; a number outside 0..1 would throw
        // ArrayIndexOutOfBoundsException.
        return LocationState.values()[getState0(getCppSharedPtr())];
    }

    public HeadingAccuracyClass getHeadingAccuracyClass() {
        double headingAccuracy = getHeadingAccuracy();
        // HIGH needs both a known heading and a known accuracy of at most 30 degrees. For example,
        // an accuracy of 30 gives HIGH and 30.5 gives LOW. INVALID_FLOAT (-999) is excluded first,
        // because it would otherwise pass the <= 30 test.
        boolean high = getHeading() != PositioningTypes.INVALID_FLOAT
                && headingAccuracy != PositioningTypes.INVALID_FLOAT && headingAccuracy <= HIGH_HEADING_ACCURACY;
        return high ? HeadingAccuracyClass.HIGH : HeadingAccuracyClass.LOW;
    }

    /**
     * The Android location with the same coordinates and, where known, accuracy and bearing.
     */
    public android.location.Location toAndroidLocation() {
        // The string passed to the constructor only labels the provider.
        android.location.Location androidLocation = new android.location.Location("calculated");
        androidLocation.setLatitude(getLat());
        androidLocation.setLongitude(getLon());
        // The timestamp is the moment of conversion, not the moment the native core computed the
        // location.
        androidLocation.setTime(System.currentTimeMillis());
        // Accuracy and bearing are set only when known, so a missing value leaves hasAccuracy() or
        // hasBearing() false instead of storing -999.
        if (getAccuracy() != PositioningTypes.INVALID_FLOAT) androidLocation.setAccuracy((float) getAccuracy());
        if (getHeading() != PositioningTypes.INVALID_FLOAT) androidLocation.setBearing((float) getHeading());
        return androidLocation;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CalculatedLocation)) return false;
        CalculatedLocation that = (CalculatedLocation) other;
        // The wrapped locations are compared by their own equals, and the four native values by
        // exact equality.
        return location.equals(that.location) && getAccuracy() == that.getAccuracy()
                && getHeading() == that.getHeading() && getHeadingAccuracy() == that.getHeadingAccuracy()
                && getState() == that.getState();
    }

    @Override
    public int hashCode() {
        // Heading accuracy is left out, which is allowed: objects that are equal still get equal
        // hashes.
        return Objects.hash(location, getAccuracy(), getHeading(), getState());
    }

    /**
     * Like {@link Location}, the parcel holds only the natively serialized bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(serialize0(getCppSharedPtr()));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    static native CppSharedPtr deserializeCalculatedLocation0(byte[] byteArray);

    private static native CppSharedPtr createCalculatedLocation0(CppSharedPtr location, double accuracy, double heading,
                                                                 double headingAccuracy, int state);

    private native double getAccuracy0(CppSharedPtr cppSharedPtr);

    private native double getHeading0(CppSharedPtr cppSharedPtr);

    private native double getHeadingAccuracy0(CppSharedPtr cppSharedPtr);

    private native int getState0(CppSharedPtr cppSharedPtr);

    private native byte[] serialize0(CppSharedPtr cppSharedPtr);
}
