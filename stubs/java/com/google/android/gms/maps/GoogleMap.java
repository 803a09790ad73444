// Stand-in for Google Maps (needs the Google Play services app, which no host here has):
// no tiles are drawn; the camera is kept as state and the "my location" layer takes its
// fixes from Android's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private OnMyLocationChangeListener myLocationChangeListener;
    private CameraPosition cameraPosition;

    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * Passing false does nothing here, because updates already requested are never removed; Google
     * Maps turns the layer off instead.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        }
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Returns null until animateCamera has been called, whereas Google Maps always reports a
     * camera position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
