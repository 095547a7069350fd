/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served SDK loads but
 * cannot locate here). It hands on to the device: requestLocationUpdates(request, listener)
 * registers the listener (returns 0) and, at once and then every request interval, on the
 * calling thread's looper (the main looper if it has none), reports the newest last-known
 * location of android.location.LocationManager's GPS (if allowed), network and passive
 * providers with TencentLocation.ERROR_OK; with no fix (or no location permission) it reports
 * a null location with error 404. POIs (request level 4): the device has no POI service, so
 * they are the addresses android.location.Geocoder gives for the fix (up to 10; name = the
 * address's feature name, else its first address line; address = its address lines), an empty
 * list when it gives none. removeUpdates(listener) stops the reports.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TencentLocationManager {

    private static final int ERROR_NO_FIX = 404;
    private static final int MAX_POIS = 10;

    private static TencentLocationManager instance;
    private static boolean userAgreePrivacy;

    private final Context context;
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    /** Starts the reports to the listener; 0 when registered. */
    public synchronized int requestLocationUpdates(final TencentLocationRequest request,
                                                   final TencentLocationListener listener) {
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (TencentLocationManager.this) {
                    if (updates.get(listener) != this) {
                        return;
                    }
                }
                report(request, listener);
                synchronized (TencentLocationManager.this) {
                    if (updates.get(listener) == this) {
                        handler.postDelayed(this, Math.max(1000, request.getInterval()));
                    }
                }
            }
        };
        updates.put(listener, tick);
        handler.post(tick);
        // Always 0 here; the SDK also returns nonzero codes when registration fails, such as a bad
        // key or manifest entry.
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        updates.remove(listener);
    }

    private void report(TencentLocationRequest request, TencentLocationListener listener) {
        Location fix = newestFix(request.isAllowGPS());
        if (fix == null) {
            listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix");
            return;
        }
        List<TencentPoi> pois = request.getRequestLevel() == TencentLocationRequest.REQUEST_LEVEL_POI
                ? poisAround(fix) : new ArrayList<TencentPoi>();
        listener.onLocationChanged(new Fix(pois), TencentLocation.ERROR_OK, "OK");
    }

    private Location newestFix(boolean allowGps) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        String[] providers = allowGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        Location best = null;
        for (String provider : providers) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    private List<TencentPoi> poisAround(Location fix) {
        List<TencentPoi> pois = new ArrayList<TencentPoi>();
        if (!Geocoder.isPresent()) {
            return pois;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), MAX_POIS);
            if (addresses == null) {
                return pois;
            }
            for (Address a : addresses) {
                StringBuilder address = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    if (a.getAddressLine(i) != null) {
                        address.append(a.getAddressLine(i));
                    }
                }
                String name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                if (name == null) {
                    continue;
                }
                pois.add(new Poi(name, address.toString(),
                        a.hasLatitude() ? a.getLatitude() : fix.getLatitude(),
                        a.hasLongitude() ? a.getLongitude() : fix.getLongitude()));
            }
        } catch (Exception e) {
            // no geocoding here: no places
        }
        return pois;
    }

    private static final class Fix implements TencentLocation {
        private final List<TencentPoi> pois;

        Fix(List<TencentPoi> pois) {
            this.pois = pois;
        }

        @Override
        public List<TencentPoi> getPoiList() {
            return pois;
        }
    }

    private static final class Poi implements TencentPoi {
        private final String name;
        private final String address;
        private final double latitude;
        private final double longitude;

        Poi(String name, String address, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }
    }
}
