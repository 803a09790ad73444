// Stand-in for Google Maps (needs the Google Play services app, which no host here has).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
