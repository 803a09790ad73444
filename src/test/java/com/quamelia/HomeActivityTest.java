/*
 * Drives HomeActivity end to end under Robolectric against TestPortal. setUp serves a four-row
 * home plist and a two-row members plist; each test launches the screen, waits for the list or a
 * toast, and checks rows, recorded requests and stored preferences. The static launch, list, row
 * and text helpers are shared with LaunchApp. Each recorded request is the URI followed by the
 * If-None-Match header, or null when none was sent.
 */
package com.quamelia;

import static com.quamelia.TestPortal.element;
import static com.quamelia.TestPortal.idleUntil;
import static com.quamelia.TestPortal.pages;
import static com.quamelia.TestPortal.plist;
import static com.quamelia.TestPortal.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The path prefix that the default service requests under, as the home.plist request lines
     * show.
     */
    private static final String CLIENT = "/clients/democlient1000/";
    private String base;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Clears pages and requests left by earlier tests and returns the portal root with a
        // trailing slash.
        base = TestPortal.base();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Rows in order: News with an icon; Members pointing at the members plist by full URL;
        // Help as locateme with a page; and Map as locateme with no extra key. The Banner's third
        // string is the forgot-password page.
        pages.put(CLIENT + "home.plist", plist("<dict><key>Home</key><array>"
                + element("News", "url", "url", base + "news.html", "<key>icon</key><string>news.png</string>")
                + element("Members", "plist", "plist", base + "clients/democlient1000/members.plist", "")
                + element("Help", "locateme", "url", base + "emergency.html?x=1", "")
                + "<dict><key>title</key><string>Map</string><key>type</key><string>locateme</string></dict>"
                + "</array><key>Banner</key><array><string>b.png</string><string>x</string><string>" + base
                + "forgot.html</string></array></dict>"));
        // An array plist whose first string becomes the screen title, followed by two url rows
        // that each have a counter URL.
        pages.put(CLIENT + "members.plist", plist("<array><string>Members</string><string>a.png</string><string>b.png</string>"
                + element("Grievances", "url", "url", base + "g.html?x=1", "<key>counter</key><string>" + base + "g.php?l=1</string>")
                + element("Dues", "url", "url", base + "d.html?x=1", "<key>counter</key><string>" + base + "d.php?l=1</string>")
                + "</array>"));
    }

    /** Starts what the manifest names as the launcher, as the home screen does. */
    static Activity launch(Intent extras) throws Exception {
        // Resolving the launcher from the manifest means the casts to HomeActivity in the tests
        // also check that it is the declared entry point.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quamelia");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent.putExtras(extras)).setup().get();
        // Returns once the adapter is set, meaning showScreen succeeded, or once a toast appears,
        // meaning it failed; otherwise idleUntil fails after about five seconds.
        idleUntil(() -> list(activity).getAdapter() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvScreen);
    }

    static View row(Activity activity, int position) {
        // Builds a fresh row view from the adapter rather than reading a child, so no layout pass
        // is needed.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsTheHomeMenuFromThePortal() throws Exception {
        Activity home = launch(new Intent());
        assertEquals("Home", ((HomeActivity) home).getSupportActionBar().getTitle());
        // Four rows, including the Map dict that has no extra key.
        assertEquals(4, list(home).getAdapter().getCount());
        assertEquals("News", text(row(home, 0), R.id.tvTitle));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.ivItem).getVisibility());
        // A row without an icon keeps its space as invisible, while a row without a counter hides
        // the badge entirely.
        assertEquals(View.INVISIBLE, row(home, 1).findViewById(R.id.ivItem).getVisibility());
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void savedCopyIsShownOnA304OrWithoutThePortal() throws Exception {
        // The first launch fetches the page, saves it and stores the portal's quoted ETag.
        launch(new Intent());
        String etag = prefs.getEtag("home.plist");
        assertTrue(etag.startsWith("\""));
        // The second launch sends that ETag, gets a 304, and still shows four rows from the saved
        // copy.
        assertEquals(4, list(launch(new Intent())).getAdapter().getCount());
        assertTrue(requests.contains("/clients/democlient1000/home.plist " + etag));
        // With no pages every request is a 404, and the saved copy is shown again.
        pages.clear();
        assertEquals(4, list(launch(new Intent())).getAdapter().getCount());
        // A name that was never saved gives no screen, so there is no adapter and the toast
        // appears.
        Activity missing = launch(new Intent().putExtra("plist", "missing.plist"));
        assertEquals(null, list(missing).getAdapter());
        assertEquals("The menu could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plistElementOpensItsSubMenuWithoutBadgesForNonMembers() throws Exception {
        Activity home = launch(new Intent());
        // Row 1 is Members, whose full URL makes setupData use a service rooted at the client
        // folder.
        shadowOf(list(home)).performItemClick(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The intent from the click is launched directly and carries the plist extra.
        Activity members = launch(next);
        assertEquals("Members", ((HomeActivity) members).getSupportActionBar().getTitle());
        assertEquals("Dues", text(row(members, 1), R.id.tvTitle));
        // No credentials are stored here, so the counter row shows no badge.
        assertEquals(View.GONE, row(members, 0).findViewById(R.id.tvCount).getVisibility());
        pages.put("/other/extra.plist", plist("<array><string>Extra</string><string>a.png</string><string>b.png</string></array>"));
        // Any full URL works, here a path outside the client folder.
        Activity extra = launch(new Intent().putExtra("plist", base + "other/extra.plist"));
        assertEquals("Extra", ((HomeActivity) extra).getSupportActionBar().getTitle());
    }

    @Test
    public void countersShowTheSummedCountForAMember() throws Exception {
        prefs.updateUsernamePassword("ann", "secret");
        // Counts are summed, so 2 and 3 give 5, while 0 leaves the badge hidden.
        pages.put("/g.php", "2, 3");
        pages.put("/d.php", "0");
        // A bare name goes through the default service under CLIENT.
        Activity members = launch(new Intent().putExtra("plist", "members.plist"));
        // The summed count is saved under the counter URL, which signals that the fetch has
        // finished.
        idleUntil(() -> prefs.getValueForKey(base + "g.php?l=1").equals("5"));
        assertEquals("5", text(row(members, 0), R.id.tvCount));
        assertEquals(View.VISIBLE, row(members, 0).findViewById(R.id.tvCount).getVisibility());
        assertEquals(View.GONE, row(members, 1).findViewById(R.id.tvCount).getVisibility());
        // The counter request carries the login query with the MD5 password and no If-None-Match.
        assertTrue(requests.contains("/g.php?l=1&action=applogin&username=ann&password=" + StringUtils.getMD5("secret") + " null"));
    }

    @Test
    public void locateMeScrapesTheEmergencyNumberThenOpensTheMap() throws Exception {
        prefs.updateUsernamePassword("ann", "secret");
        // The saved number is the first h1 without its Tel: prefix; the second h1 plays no part.
        pages.put("/emergency.html", "<html><body><h1>Tel:0123456789</h1><h1>Other</h1></body></html>");
        Activity home = launch(new Intent());
        // Map has no page, so the location screen starts at once.
        shadowOf(list(home)).performItemClick(3);
        assertEquals(LocateMeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Help has a page, so it is opened for a result, protected and with the scrap flag.
        shadowOf(list(home)).performItemClick(2);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("protected", false) && intent.hasExtra("scrap"));
        // The page reads the number, saves it and finishes by itself.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idleUntil(page::isFinishing);
        assertEquals("0123456789", prefs.getEmergencyContactNumber());
        // Passing the page's result code back to home starts the location screen.
        shadowOf(home).receiveResult(intent, shadowOf(page).getResultCode(), null);
        assertEquals(LocateMeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAfterAnUpdateRegistersThePushIdAndAFailureIsRetriedAtTheNextStart() throws Exception {
        // Only the flag is set and no matching version is stored, so registration still runs. The
        // registration path is not served yet, so its 404 clears the flag.
        prefs.setDeviceRegistered();
        launch(new Intent());
        idleUntil(() -> !prefs.isDeviceRegistered());
        // Once the path answers, the next launch registers and stores version 1, the test app's
        // version code.
        pages.put("/pushmessaging/registerdevice.php", "OK");
        launch(new Intent());
        idleUntil(prefs::isDeviceRegistered);
        assertEquals(1, prefs.getRegisteredVersion());
        assertTrue(requests.contains("/pushmessaging/registerdevice.php?regid=" + prefs.getRegId()
                + "&appid=com.quamelia&appversion=1&deviceid=" + prefs.getDeviceId() + " null"));
    }
}
