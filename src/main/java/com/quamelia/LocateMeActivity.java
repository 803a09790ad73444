/*
 * Shows a map centred on the device's position and lets the user call or text a stored emergency
 * contact. onCreate sets the layout, binds the buttons and asks the map fragment for its map.
 * onMapReady turns on the my-location layer and registers this activity for location fixes. The
 * first non-null fix is kept in location, moves the camera and enables both buttons, and then the
 * listener is removed. Both actions read the emergency number from AppPreferences and hand an
 * intent to the system, logging any failure to Crashlytics instead of crashing.
 */
package com.quamelia;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quamelia.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class LocateMeActivity extends BasicActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener {
    private GoogleMap googleMap;
    private static final String TAG = "LocateMe";
    /**
     * Written only by onMyLocationChange; composeAndSendSMS and doGeoCodingAsync read coordinates
     * from it.
     */
    private Location location;
    /**
     * Set on the main thread from the geocoding result; null when the lookup finds nothing or
     * fails.
     */
    private String address;
    @InjectView(R.id.btnCallNow)
    Button btnCallNow;
    @InjectView(R.id.btnSendLocation)
    Button btnSendLocation;
    /**
     * Four %s slots filled in the order latitude, longitude, latitude, longitude. For example,
     * 40.1 and -3.5 appear once as text and once as the map query pair 40.1,-3.5.
     */
    private String smsBodyString = "Please help, I am at latitude %s and longitude %s. The google maps link is http://maps.google.com/?q=%s,%s";

    private AsyncTask<Location, Void, String> geocodingTask = new AsyncTask<Location, Void, String>() {
        @Override
        protected String doInBackground(Location... locations) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    };

    /**
     * Reports to BasicActivity that this screen supplies no data of its own.
     */
    @Override
    protected boolean hasData() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_me);
        ButterKnife.inject(this);
        // getMapAsync calls onMapReady on the main thread once the map exists, so googleMap is
        // null until then.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
    }

    @Override
    protected void setupData(String data) {

    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The listener is attached before the location layer is turned on, so the first fix the
        // layer produces is delivered here.
        this.googleMap.setOnMyLocationChangeListener(this);
        // This needs location permission granted at runtime; without it the map throws a
        // SecurityException.
        this.googleMap.setMyLocationEnabled(true);
    }

    @OnClick(R.id.btnSendLocation)
    public void onSendLocation() {
        composeAndSendSMS();
    }

    @OnClick(R.id.btnCallNow)
    public void onCallNow() {
        // The number is read on every tap, so a contact changed elsewhere takes effect without
        // reopening this screen.
        AppPreferences prefs = new AppPreferences(this);
        String number = prefs.getEmergencyContactNumber();
        // ACTION_CALL places the call directly and needs call permission. A missing permission or
        // a missing phone app throws, and the exception is caught below.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        try {
            startActivity(callIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.i(TAG, "My Location Updated");
        // Null fixes are ignored, which leaves the listener attached until a real position
        // arrives.
        if (location != null) {
            this.location = location;

            // Zoom 16 shows a few streets around the fix, and the camera moves with an animation
            // rather than a jump.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
            googleMap.animateCamera(update);
            // The buttons are enabled here, after location has been stored.
            btnCallNow.setEnabled(true);
            btnSendLocation.setEnabled(true);
            // Only the first fix is needed
            googleMap.setOnMyLocationChangeListener(null);

        }
    }

    /**
     * Reverse-geocodes the stored location off the main thread. The task's parameter is passed but
     * unused, because doInBackground reads the field directly.
     */
    private void doGeoCodingAsync() {
        AsyncTask<Location, Void, String> task = new AsyncTask<Location, Void, String>() {
            @Override
            protected String doInBackground(Location... params) {
                Geocoder geocoder = new Geocoder(LocateMeActivity.this);
                try {
                    // Asks for at most one result, which is why only index 0 is used below.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        List<String> addressFragments = new ArrayList<String>();
                        // getMaxAddressLineIndex is the last valid index, so the loop uses <=. It
                        // is -1 when there are no lines, which gives an empty list.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                        // List.toString yields bracketed, comma-separated text, for example [1
                        // Main St, Springfield].
                        return addressFragments.toString();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String address) {
                super.onPostExecute(address);
                Log.i(TAG, "Got Address: " + address);
                // onPostExecute runs on the main thread, so the field is written there rather than
                // from the worker.
                LocateMeActivity.this.address = address;
            }
        };
        task.execute(location);
    }

    /**
     * Builds an sms: intent to the emergency number, with the body prefilled from the current
     * coordinates. The messaging app opens, and the user still has to press send.
     */
    private void composeAndSendSMS() {
        AppPreferences prefs = new AppPreferences(this);
        String number = prefs.getEmergencyContactNumber();
        Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
        // The coordinates are passed as doubles into %s slots, so they print at full precision,
        // for example -3.5 rather than a rounded value.
        messageIntent.putExtra("sms_body", String.format(smsBodyString, location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude()));
        try {
            startActivity(messageIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
