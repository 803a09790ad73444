/*
 * Shows a menu screen read from a plist. The plist extra, or home.plist by default, is fetched
 * from the portal with the saved ETag and saved to storage, and the stored copy is then parsed
 * into list rows. Tapping a row opens a web page, another instance of this screen for a nested
 * plist, or the location screen, in one case only after a web page returns RESULT_OK. Every create
 * also registers the device for push messages on a background thread, unless this version is
 * already registered.
 */
package com.quamelia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class HomeActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    /**
     * Used when no plist extra is given, both as the stored file name and as the name requested
     * from the default service.
     */
    private static final String HOME_PLIST = "home.plist";
    private static final String SENDER_ID = "democlient1000";
    /**
     * Request code that ties the emergency-page result in onActivityResult to the locateme row
     * that started it.
     */
    private static final int REQUEST_EMERGENCY_CONTACT = 1;

    private ListView lvScreen;
    private AppPreferences prefs;
    private FileHandler fileHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binds ivBackground for BasicActivity; lvScreen is looked up by hand below.
        ButterKnife.inject(this);
        prefs = new AppPreferences(this);
        fileHandler = new FileHandler(this);
        lvScreen = findViewById(R.id.lvScreen);
        lvScreen.setOnItemClickListener(this);
        // Runs on every create, but registerForPush returns at once when this version code is
        // already registered.
        registerForPush();
    }

    @Override
    protected boolean hasData() {
        // Always true, so onPostCreate always calls setupData, with a null plist on a plain start.
        return true;
    }

    @Override
    protected void setupData(String plist) {
        if (plist == null) {
            plist = HOME_PLIST;
        }
        final String name = plist.substring(plist.lastIndexOf('/') + 1);
        ApiService service = plist.contains("://")
                ? ApiServiceAdapter.getInstanceGeneric(plist.substring(0, plist.lastIndexOf('/')))
                : ApiServiceAdapter.getInstance();
        // The ETag is sent only while the file exists locally, so a missing copy always asks for a
        // full body rather than a 304 with nothing to fall back on.
        service.getHomePlist(name, fileHandler.fileExists(name) ? prefs.getEtag(name) : null, new Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                // The new body replaces the saved copy first, and the ETag from the same response
                // is then stored under the same name for the next request.
                fileHandler.saveFile(response.getBody(), name);
                for (Header header : response.getHeaders()) {
                    // Header names are compared without case.
                    if ("ETag".equalsIgnoreCase(header.getName())) {
                        prefs.setEtag(name, header.getValue());
                    }
                }
                showScreen(name);
            }

            @Override
            public void failure(RetrofitError error) {
                // A 304 or no network: the saved copy is shown
                showScreen(name);
            }
        });
    }

    /**
     * Parses the saved copy rather than the response, so the fresh, 304 and offline paths all show
     * the same stored file. When getScreen yields null or no file exists, it shows a toast and
     * leaves the list without an adapter.
     */
    private void showScreen(String name) {
        Screen screen = fileHandler.fileExists(name) ? fileHandler.getScreen(name) : null;
        if (screen == null) {
            Toast.makeText(this, "The menu could not be loaded", Toast.LENGTH_LONG).show();
            return;
        }
        getSupportActionBar().setTitle(screen.getName());
        lvScreen.setAdapter(new ScreenAdapter(this, screen.getScreenElements()));
    }

    @Override
    protected String getBackgroundFileName() {
        // No background image, so BasicActivity skips the file lookup.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Types are matched without case, and a row of any other type does nothing.
        ScreenElement element = (ScreenElement) parent.getItemAtPosition(position);
        if ("url".equalsIgnoreCase(element.getType())) {
            // WebViewActivity receives the title, the URL and the row's own protected flag as
            // extras.
            startActivity(webIntent(element, element.isProtected()));
        } else if ("plist".equalsIgnoreCase(element.getType())) {
            // A nested plist opens a new instance of this screen, and its setupData resolves the
            // extra as either a name or a URL.
            startActivity(new Intent(this, HomeActivity.class).putExtra("plist", element.getTypeExtra()));
        } else if ("locateme".equalsIgnoreCase(element.getType())) {
            // A locateme row without a page opens the map at once. With a page, the page is opened
            // protected and with the scrap flag for a result, and the map follows only on
            // RESULT_OK.
            if (TextUtils.isEmpty(element.getTypeExtra())) {
                startActivity(new Intent(this, LocateMeActivity.class));
            } else {
                startActivityForResult(webIntent(element, true).putExtra("scrap", true), REQUEST_EMERGENCY_CONTACT);
            }
        }
    }

    private Intent webIntent(ScreenElement element, boolean isProtected) {
        return new Intent(this, WebViewActivity.class)
                .putExtra("title", element.getTitle())
                .putExtra("url", element.getTypeExtra())
                .putExtra("protected", isProtected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a page that ends without RESULT_OK, starts nothing.
        if (requestCode == REQUEST_EMERGENCY_CONTACT && resultCode == RESULT_OK) {
            startActivity(new Intent(this, LocateMeActivity.class));
        }
    }

    private void registerForPush() {
        final int versionCode;
        try {
            // This version code is compared with the stored registered version, so an app update
            // triggers a new registration.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (prefs.isDeviceRegistered() && prefs.getRegisteredVersion() == versionCode) {
            return;
        }
        // Registration blocks on the network, so it runs off the main thread; prefs is written
        // both from this thread and from the callbacks.
        new Thread() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(HomeActivity.this).register(SENDER_ID);
                    // The id is stored before the portal call, so it is kept even if the portal
                    // registration fails; protected pages append it as deviceID.
                    prefs.setRegId(regId);
                    ApiServiceAdapter.getInstanceWithoutClient().registerDevice(regId, getPackageName(),
                            String.valueOf(versionCode), prefs.getDeviceId(), new Callback<Response>() {
                                @Override
                                public void success(Response response, Response ignored) {
                                    // The flag and the version are set together only on success,
                                    // and these are exactly what the early return in
                                    // registerForPush checks.
                                    prefs.setDeviceRegistered();
                                    prefs.setRegisteredVersion(versionCode);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Clearing the flag makes the next start try again.
                                    prefs.invalidateDeviceRegistration();
                                }
                            });
                } catch (IOException e) {
                    // GCM registration failed before anything reached the portal; the next start
                    // retries.
                    prefs.invalidateDeviceRegistration();
                }
            }
        }.start();
    }
}
