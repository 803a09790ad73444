/*
 * Checks LocateMeActivity under Robolectric. setUp builds the activity and captures its GoogleMap
 * through the map fragment's callback, and fix feeds a GPS location through the shadow
 * LocationManager. The tests then read the camera position, the button states, and the call and
 * SMS intents the two buttons start.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocateMeActivityTest {
    private LocateMeActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LocateMeActivity.class).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The location update has to be processed on the main looper before the camera or buttons
        // are checked.
        ShadowLooper.idleMainLooper();
    }

    /** ButterKnife lets the next click through only once the main looper has run. */
    private static void click(View button) {
        button.performClick();
        // Unlike fix, this idles after the click, so the next click in the same test is not
        // swallowed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstFixMovesTheCameraAndEnablesTheButtons() {
        // Both buttons stay disabled until a location is known.
        assertFalse(activity.btnCallNow.isEnabled() || activity.btnSendLocation.isEnabled());
        fix(51.5, -0.12);
        assertEquals(51.5, map.getCameraPosition().target.latitude, 0);
        assertEquals(-0.12, map.getCameraPosition().target.longitude, 0);
        // The first fix centres the camera there at zoom 16.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertTrue(activity.btnCallNow.isEnabled() && activity.btnSendLocation.isEnabled());
        // A later fix leaves the camera where it was.
        fix(10, 10);
        assertEquals(51.5, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void callNowCallsTheEmergencyNumber() {
        fix(1, 2);
        click(activity.btnCallNow);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With no saved number, the call goes to 5555.
        assertEquals("tel:5555", call.getDataString());
        // A saved number replaces the default on the next click.
        new AppPreferences(activity).setEmergencyContactNumber("0123456789");
        click(activity.btnCallNow);
        assertEquals("tel:0123456789", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendLocationTextsTheEmergencyNumber() {
        new AppPreferences(activity).setEmergencyContactNumber("0123456789");
        fix(51.5, -0.12);
        click(activity.btnSendLocation);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:0123456789", sms.getDataString());
        // The SMS body gives the coordinates as the doubles print, plus a maps link with
        // q=latitude,longitude.
        assertEquals("Please help, I am at latitude 51.5 and longitude -0.12. The google maps link is "
                + "http://maps.google.com/?q=51.5,-0.12", sms.getStringExtra("sms_body"));
    }
}
