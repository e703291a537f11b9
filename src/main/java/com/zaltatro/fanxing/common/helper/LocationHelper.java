/*
 * getInstance creates the one shared helper on its first call and refreshes it on every call, so
 * the values only change when someone asks for the instance. A refresh takes the newest last-known
 * fix among enabled providers, stores its coordinates at once, and hands the city lookup to a
 * background thread. The getters read volatile fields, so callers can see new coordinates paired
 * with the city of an earlier position until that thread finishes, or for good if the lookup finds
 * nothing.
 */
package com.zaltatro.fanxing.common.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Where the device is: its last known position, and the city and province found for it by the
 * platform geocoder in the background. Empty (0, "" or null) until the app may read the location
 * and a position is known. Area codes belong to a map service the app does not carry, so no city
 * code is ever located here.
 */
public class LocationHelper {

    private static LocationHelper instance;

    private final Context appContext;
    private volatile double latitude;
    private volatile double longitude;
    private volatile String city = "";
    private volatile String province = "";
    /**
     * Set while a lookup thread runs; refresh returns early meanwhile, so a new fix seen then is
     * dropped and picked up only by a later getInstance.
     */
    private volatile boolean resolving;

    private LocationHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        instance.refresh();
        return instance;
    }

    /** Reads the last known position and, when it moved, resolves its city off the main thread. */
    private void refresh() {
        final Location location = lastKnownLocation();
        // Exact double comparison: an identical fix skips both the update and the lookup.
        if (location == null || resolving
                || (location.getLatitude() == latitude && location.getLongitude() == longitude)) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Without a geocoder the coordinates still update, but city and province keep their old
        // values.
        if (!Geocoder.isPresent()) {
            return;
        }
        resolving = true;
        new Thread("LocationHelper") {
            @Override
            public void run() {
                try {
                    // Asks for one address; a result with no locality or admin area stores "" for
                    // that part.
                    List<Address> addresses = new Geocoder(appContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        city = address.getLocality() == null ? "" : address.getLocality();
                        province = address.getAdminArea() == null ? "" : address.getAdminArea();
                    }
                } catch (Exception e) {
                    // No geocoding service: the city stays unknown.
                } finally {
                    resolving = false;
                }
            }
        }.start();
    }

    private Location lastKnownLocation() {
        // Either coarse or fine permission is enough; with neither, refresh stops before touching
        // any field.
        if (appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the latest getTime wins, e.g. a
            // network fix a minute newer than a GPS fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getLocatedProvince() {
        return province;
    }

    /** Null: see the class comment. */
    public String getCityCode() {
        return null;
    }

    public String getLocatedCityCode() {
        return null;
    }
}
