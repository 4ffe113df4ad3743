/*
 * Turns fused-location broadcasts into SDK locations and tells listeners about them. start
 * attaches this object as a GPS and provider-change listener and registers the provider receiver.
 * When fine or coarse location is granted, it also asks Play services for high-accuracy updates,
 * sent through one PendingIntent to GpsBroadcastReceiver; stop undoes each of these steps. Each
 * batch of fixes that reaches onGpsLocationsReceived is matched against the site list and its
 * buildings, wrapped as a native location, stored as the current calculated location and
 * advertised. Provider changes are reduced to an on or off service state and advertised too.
 */
package com.brabevel.core.management;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.management.models.Building;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.BoundingBox;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.receiver.GpsBroadcastReceiver;
import com.brabevel.core.receiver.LocationProviderChangeReceiver;
import com.brabevel.core.site.SiteManager;
import com.brabevel.core.util.PTRAdvertiserImpl;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.List;

/**
 * Turns the device's GPS fixes into calculated locations on the sites, buildings and levels they
 * fall in, keeps the current one and tells its listeners. Declared in Java so that listeners may
 * take the calculated location as nullable or not.
 */
public class PositionManager implements GpsBroadcastReceiver.Listener, LocationProviderChangeReceiver.Listener {

    /**
     * Every method but the calculated-location callback has an empty default, so a listener
     * overrides only what it needs.
     */
    public interface Listener {
        /**
         * Called on a background thread for each new calculated location.
         */
        void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation);

        default void onPositionManagerDetectedPositionLevelChange(Level level) {
        }

        default void onPositionManagerPositionIsFading() {
        }

        default void onPositionManagerPositionIsLost() {
        }

        /**
         * Called when the location providers of the device change.
         */
        default void onPositionManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState state) {
        }
    }

    /**
     * Interval in milliseconds handed to the location request, which asks for about one update per
     * second.
     */
    private static final long GPS_INTERVAL_MILLIS = 1000L;

    private final Context context;
    private final SiteManager siteManager;
    private final PermissionManager permissionManager;
    private final PTRAdvertiserImpl<Listener> advertiser = new PTRAdvertiserImpl<>();
    /**
     * Built once so that stop removes exactly the request start made; FLAG_UPDATE_CURRENT reuses a
     * matching PendingIntent (same receiver, action and request code 0) instead of making another.
     */
    private final PendingIntent gpsUpdatesIntent;
    /**
     * Volatile because it is set on the thread that delivers fixes and read by any caller of
     * getCurrentCalculatedLocation.
     */
    private volatile CalculatedLocation currentCalculatedLocation;

    PositionManager(Context context, SiteManager siteManager, PermissionManager permissionManager) {
        this.context = context;
        this.siteManager = siteManager;
        this.permissionManager = permissionManager;
        Intent intent = new Intent(context, GpsBroadcastReceiver.class)
                .setAction(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // Mutable: Play services adds the location result to it.
        gpsUpdatesIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The last calculated location, null before the first GPS fix.
     */
    public CalculatedLocation getCurrentCalculatedLocation() {
        return currentCalculatedLocation;
    }

    public void addListener(Listener listener) {
        advertiser.addListener(listener);
    }

    public void removeListener(Listener listener) {
        advertiser.removeListener(listener);
    }

    /**
     * Listens to GPS fixes and provider changes, and asks Play services' fused location for GPS
     * updates to {@link GpsBroadcastReceiver} when the app may use the location.
     */
    void start() {
        // Listeners go on before the permission check, so provider changes are reported even when
        // GPS updates are never requested.
        GpsBroadcastReceiver.Companion.addGpsListener(this);
        LocationProviderChangeReceiver providerReceiver = LocationProviderChangeReceiver.Companion.getInstance();
        providerReceiver.getAdvertiser().addListener(this);
        providerReceiver.registerReceiver(context);
        // Without location permission, start returns early but stays registered; stop still
        // detaches everything.
        if (!permissionManager.getHasLocationPermissionAlwaysOrWhileInUse()) {
            Plog.w("No location permission: GPS updates are not requested");
            return;
        }
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, GPS_INTERVAL_MILLIS).build();
        // A synchronous SecurityException or an asynchronous task failure is only logged, and
        // start returns normally either way, so Pointr still moves on to RUNNING.
        try {
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(request, gpsUpdatesIntent)
                    .addOnFailureListener(e -> Plog.w("GPS updates could not be requested: " + e.getMessage()));
        } catch (SecurityException e) {
            Plog.w("GPS updates could not be requested: " + e.getMessage());
        }
    }

    /**
     * Uses the same PendingIntent as start, which is how the fused client finds the request to
     * remove.
     */
    void stop() {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(gpsUpdatesIntent);
        GpsBroadcastReceiver.Companion.removeGpsListener(this);
        LocationProviderChangeReceiver providerReceiver = LocationProviderChangeReceiver.Companion.getInstance();
        providerReceiver.getAdvertiser().removeListener(this);
        providerReceiver.unregisterReceiver(context);
    }

    /**
     * The newest fix becomes the current calculated location, on the site, building and default
     * level whose bounds it falls in; GPS tells no level.
     */
    @Override
    public void onGpsLocationsReceived(List<? extends android.location.Location> listOfGpsLocations) {
        // The last entry is the newest fix, so from [A, B, C] only C is used; an empty list makes
        // get(-1) throw IndexOutOfBoundsException.
        android.location.Location fix = listOfGpsLocations.get(listOfGpsLocations.size() - 1);
        GeoPoint point = new GeoPoint(fix.getLatitude(), fix.getLongitude());
        Site site = null;
        // Sites are tried in the order siteManager returns them, and the first box holding the
        // point wins. With no match, building and level stay null too, and the location carries
        // only coordinates.
        for (Site candidate : siteManager.getSites()) {
            if (contains(candidate.getBoundingBox(), point)) {
                site = candidate;
                break;
            }
        }
        Building building = null;
        if (site != null) {
            for (Building candidate : site.getBuildings()) {
                if (contains(candidate.getBoundingBox(), point)) {
                    building = candidate;
                    break;
                }
            }
        }
        Level level = building != null ? building.getDefaultLevel() : null;
        // Null is passed for each native handle that was not found.
        Location location = new Location(Location.createLocation0(point.getLat(), point.getLon(),
                site != null ? site.getCppSharedPtr() : null,
                building != null ? building.getCppSharedPtr() : null,
                level != null ? level.getCppSharedPtr() : null));
        // Values the fix lacks become INVALID_FLOAT instead of the platform's 0 default, so a fix
        // with no bearing is not read as heading north.
        CalculatedLocation calculatedLocation = new CalculatedLocation(location,
                fix.hasAccuracy() ? fix.getAccuracy() : PositioningTypes.INVALID_FLOAT,
                fix.hasBearing() ? fix.getBearing() : PositioningTypes.INVALID_FLOAT,
                fix.hasBearingAccuracy() ? fix.getBearingAccuracyDegrees() : PositioningTypes.INVALID_FLOAT,
                CalculatedLocation.LocationState.ACTIVE);
        // Stored before listeners run, so a listener calling getCurrentCalculatedLocation gets
        // this same object.
        currentCalculatedLocation = calculatedLocation;
        // The advertiser takes a Kotlin function, hence the explicit Unit return from Java.
        advertiser.advertise(listener -> {
            listener.onPositionManagerCalculatedLocation(calculatedLocation);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onAvailableProvidersChanged(List<String> availableProviders) {
        // An empty provider list means location services are off; any provider, even network
        // alone, counts as RUNNING.
        PositioningTypes.PositioningServiceState state = availableProviders.isEmpty()
                ? PositioningTypes.PositioningServiceState.LOCATION_SERVICES_OFF
                : PositioningTypes.PositioningServiceState.RUNNING;
        advertiser.advertise(listener -> {
            listener.onPositionManagerPositioningServiceStateChangedTo(state);
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * A null box never contains the point, so sites and buildings without bounds are skipped.
     */
    private static boolean contains(BoundingBox boundingBox, GeoPoint point) {
        return boundingBox != null && boundingBox.contains(point);
    }
}
