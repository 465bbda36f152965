// Stand-in for the Baidu location SDK: one fix from Android's last known location and Geocoder, reported on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The option is ignored in this stub, unlike the Baidu SDK, which applies it, so a scan span
     * never brings repeated fixes here.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    // Callers ask for the location permissions before they start the client.
    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        final BDLocation location = new BDLocation();
        if (best != null) {
            location.latitude = best.getLatitude();
            location.longitude = best.getLongitude();
            if (Geocoder.isPresent()) address(location);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (started) listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private void address(BDLocation location) {
        try {
            // Addresses come from Android's Geocoder whatever the option; the Baidu SDK fills them
            // only when the option asks for them.
            List<Address> found = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            location.country = a.getCountryName();
            location.province = a.getAdminArea();
            location.city = a.getLocality();
            location.district = a.getSubLocality();
            location.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        } catch (IOException e) {
            // no address: the fix keeps its coordinates only
        }
    }
}
