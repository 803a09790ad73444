/*
 * Shows a page in an embedded browser and passes mail links, phone links and office documents to
 * other apps or an online viewer. For members-only pages it appends login parameters, built from
 * stored or prompted credentials, to the address. Prompted credentials are first checked on a
 * worker thread, which reports back to handler on the main thread with a message code. Codes 1, 2
 * and 3 lead to loading the page, prompting again or showing a forgot-password page. Codes 100 and
 * 200 report the result of scraping the emergency number from the logged-in page. On success the
 * scraping path saves the number and finishes with RESULT_OK instead of showing anything.
 */
package com.quamelia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.ConversionUtils;
import com.quamelia.utils.StringUtils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebViewActivity extends BasicActivity {
    @InjectView(R.id.pBar)
    ProgressBar pBar;
    @InjectView(R.id.webview)
    WebView webview;

    private static final String TAG = "WebViewActivity";
    /**
     * Starts as the intent's url extra. onCreate may replace it with a viewer address or an
     * authenticated address, and authenticationFailed replaces it with the forgot-password page.
     */
    private String url;
    /**
     * Counts wrong-credential replies from the server. It starts at 0; network failures don't
     * count.
     */
    private int nbrAttempts;
    /**
     * Set when the intent carries a scrap key, whatever its value. The login address is then
     * fetched for a phone number instead of being displayed.
     */
    private boolean shouldScrapForPhone;

    @Override
    protected boolean hasData() {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.inject(this);

        // The intent must carry extras with title and url; getExtras returning null would stop the
        // screen here.
        String title = getIntent().getExtras().getString("title");
        this.url = getIntent().getExtras().getString("url");

        Button btn = findViewById(R.id.back);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Places the back button 160 pixels left of the right screen edge; on a 1080-pixel-wide
        // display its x becomes 920. setX needs API 11, hence the TargetApi annotation.
        btn.setX(size.x - 160);

        // getBoolean gives false when the extra is absent, so a page counts as public unless it is
        // marked protected.
        boolean isProtected = getIntent().getExtras().getBoolean("protected");
        if (getIntent().getExtras().containsKey("scrap")) {
            shouldScrapForPhone = true;
        }

        getSupportActionBar().setTitle(title);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                if (url.startsWith("mailto")) {
                    startEmail(url);
                } else if (url.startsWith("tel")) {
                    callPhone(url);
                } else if (url.toLowerCase().endsWith("pdf")) {
                    try {
                        // WebView cannot render PDF itself. The link is percent-encoded and passed
                        // as a query parameter to an online viewer, and that address is loaded
                        // instead.
                        url = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading PDF : " + url);
                        // When encoding fails, url is still the original link, and returning false
                        // lets the WebView load it normally.
                        result = false;
                    }
                } else if (url.toLowerCase().endsWith("docx") || url.toLowerCase().endsWith("doc")) {
                    try {
                        url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading DOCX : " + url);
                        result = false;
                    }
                } else if (url.toLowerCase().endsWith("xlsx") || url.toLowerCase().endsWith("xls")) {
                    try {
                        url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading XLSX : " + url);
                        result = false;
                    }
                } else {
                    // Ordinary links are loaded into this same view, so browsing stays inside the
                    // screen and onBackPressed can walk its history.
                    view.loadUrl(url);
                }
                return result;
            }
        });

        if (isProtected) {
            // With saved credentials the address is built at once. Otherwise the page loads only
            // after the dialog's credentials pass checkForAuthentication.
            if (isCredentialAvailable()) {
                AppPreferences prefs = new AppPreferences(this);
                String username = prefs.getUsername();
                String password;

                if ("sampleunion".equalsIgnoreCase("AMFA")) {
                    password = StringUtils.getMD5(prefs.getPassword());
                    url = url + "?action=applogin&username=" + username + "&password=" + password;
                } else if ("sampleunion".equalsIgnoreCase("PIIERS")) {
                    String client;
                    if (title.equals("WSCFF Users")) {
                        client = "wscff";
                        password = prefs.getPassword();
                    } else {
                        client = "other";
                        password = StringUtils.getMD5(prefs.getPassword());
                    }
                    url = url + "?action=applogin&username=" + username + "&password=" + password + "&client=" + client;
                } else {
                    // The registration id from preferences is added as deviceID only when it is
                    // non-empty.
                    String deviceID = prefs.getRegId();
                    password = StringUtils.getMD5(prefs.getPassword());
                    if (deviceID.length() > 0) {
                        // indexOf greater than 0 means grievtrac appears past the first character.
                        // The parameters then start a query with ?; otherwise they are appended
                        // with & to a query the url already has. For example, a url without
                        // grievtrac that ends in page?id=5 gets &action=applogin added.
                        if (url.indexOf("grievtrac") > 0)
                            url = url + "?action=applogin&username=" + Uri.encode(username) + "&password=" + password + "&deviceID=" + deviceID;
                        else
                            url = url + "&action=applogin&username=" + Uri.encode(username) + "&password=" + password + "&deviceID=" + deviceID;


                    } else {
                        // This branch uses the same ? or & rule as above, without the deviceID
                        // parameter.
                        url = url + (url.indexOf("grievtrac") > 0 ? "?" : "&") + "action=applogin&username=" + Uri.encode(username) + "&password=" + password;
                    }
                }

                // In scraping mode the authenticated address is fetched in the background and
                // never displayed.
                if (shouldScrapForPhone) {
                    scrapForPhone(url);
                } else {
                    webview.loadUrl(url);

                }
            } else {
                promptForCredentials();
            }
        } else {
           // Public links are matched only in these exact spellings, while
           // shouldOverrideUrlLoading lower-cases before testing.
           if (url.endsWith("pdf") || url.endsWith("PDF") || url.endsWith("Pdf")) {
                try {
                    url = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url);
                    e.printStackTrace();
                }
            }
            // This runs after the pdf rewrite; a rewritten address ends in the encoded pdf name,
            // so it does not match here.
            if (url.endsWith("docx") || url.endsWith("Docx") || url.endsWith("doc")) {
                try {
                    url = "https://docs.google.com/viewer?embedded=true&url="+ URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url);
                    e.printStackTrace();
                }
            }

            webview.loadUrl(url);
            // Built-in zoom is turned on only for public pages.
            webview.getSettings().setBuiltInZoomControls(true);
        }

    }
    /**
     * Builds a new dialog on every call. OK starts the server check with the typed text, and
     * Cancel closes the activity. Because the dialog is not cancelable, back and outside taps
     * can't dismiss it.
     */
    private void promptForCredentials() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");
        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = lInflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(layout);

        final EditText etUsername = layout.findViewById(R.id.etUsername);
        final EditText etPassword = layout.findViewById(R.id.etPassword);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkForAuthentication(etUsername.getText().toString(), etPassword.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called after a successful check with the credentials read back from preferences, so password
     * arrives unhashed. The login address is built from them, hashing the password with
     * StringUtils.getMD5 except for the wscff client, and the page is then loaded or scraped.
     */
    private void tryLoadingUrl(String username, String password) {
        String newUrl;

        if ("sampleunion".equalsIgnoreCase("PIIERS")) {
            String clientName;
            String title = getIntent().getExtras().getString("title");
            if (title.equals("WSCFF Users")) {
                clientName = "wscff";
            } else {
                clientName = "other";
                password = StringUtils.getMD5(password);
            }

            newUrl = url + "?action=applogin&username=" + username + "&password=" + password + "&client=" + clientName;
        } else {
            password = StringUtils.getMD5(password);
            // This uses the same ? or & rule as onCreate, and the username is encoded so spaces or
            // & in it cannot break the query.
            newUrl = url + (url.indexOf("grievtrac") > 0 ? "?" : "&") + "action=applogin&username=" + Uri.encode(username) + "&password=" + password;
        }

        // Keeps the same split as onCreate: scraping mode fetches the address, and otherwise the
        // page is shown.
        if (shouldScrapForPhone) {
            scrapForPhone(newUrl);
        } else {
            webview.loadUrl(newUrl);
        }
    }

    @Override
    protected void setupData(String data) {

    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    /**
     * Sends the login request on a new thread, because network access on the main thread is not
     * allowed. The worker never touches views; it reports only through handler codes 1, 2 and 3.
     * The progress bar is shown first, and every reply code hides it again.
     */
    private void checkForAuthentication(final String username, final String password) {
        pBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String authUrl;
                if ("sampleunion".equalsIgnoreCase("PIIERS")) {
                    String clientName;
                    String title = getIntent().getExtras().getString("title");
                    if (title.equals("WSCFF Users")) {
                        clientName = "wscff";
                        authUrl = url + "?action=applogin&username=" + username + "&password=" + password + "&client=" + clientName;
                    } else {
                        clientName = "other";
                        String passwordEncrypted = StringUtils.getMD5(password);

                        authUrl = url + "?action=applogin&username=" + username + "&password=" + passwordEncrypted + "&client=" + clientName;
                    }
                } else {

                    String pass = StringUtils.getMD5(password);
                    authUrl = url + (url.indexOf("grievtrac") > 0 ? "?" : "&") + "action=applogin&username=" + Uri.encode(username) + "&password=" + pass;
                }

                // The check requests the same address the page itself would use, so a successful
                // reply here means the page load should also log in.
                HttpGet getRequest = new HttpGet(authUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(getRequest);
                    String response = ConversionUtils.convertStreamToString(httpResponse.getEntity().getContent());
                    // The server answers with its login page when the credentials are wrong
                    if (response.contains("errortext") && response.contains("<b>Incorrect")) {
                        // Code 2 sends the user to authenticationFailed, which either prompts
                        // again or gives up.
                        handler.sendEmptyMessage(2);
                    } else {
                        AppPreferences prefs = new AppPreferences(getApplicationContext());
                        // Only credentials the server accepted are saved. The raw password is
                        // stored, so each later address build hashes it again.
                        prefs.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a missing response body, is reported as code 3, a
                    // request failure, rather than wrong credentials.
                    handler.sendEmptyMessage(3);
                }
            }
        };
        thread.start();
    }

    private void saveEmail(final String email) {
        pBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String authUrl = "http://apps.provider.example/clients/eventapp/giveaway.php?appid=com.example.eventapp&email=" + email + "&devicetoken=blah"+ "&winner=N";

                HttpGet getRequest = new HttpGet(authUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(getRequest);
                    String response = ConversionUtils.convertStreamToString(httpResponse.getEntity().getContent());
                    JSONObject jO = new JSONObject(response);
                    String winner = jO.getString("winner");
                    String authUrl2 = "http://apps.provider.example/clients/eventapp/giveaway2.php?appid=com.example.eventapp" + "&winner=" + winner;
                    HttpGet getRequest2 = new HttpGet(authUrl2);
                    HttpClient client2 = new DefaultHttpClient();
                    try {
                        client2.execute(getRequest2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }

                    webview.loadUrl(authUrl2);
                    AppPreferences prefs = new AppPreferences(getApplicationContext());
                    prefs.setWinnerValue(winner);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        };
        thread.start();
    }

    /**
     * The field is created while the activity is built on the main thread, so the handler is tied
     * to that thread's looper. handleMessage can therefore update views. Every code hides the
     * progress bar first, whichever worker sent it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pBar.setVisibility(View.GONE);
            if (msg.what == 3) {
                // Request failed
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                // Invalid credentials
                authenticationFailed();
            } else if (msg.what == 1) {
                // Authentication successful
                authenticationOK();
            } else if (msg.what == 100) {
                // Code 100 means the number was saved.
                phoneNumberScraped();
            } else if (msg.what == 200) {
                // Scraping failed
                Toast.makeText(WebViewActivity.this, "Could not find the emergency contact. Please try again.", Toast.LENGTH_LONG).show();
                // Finishing without setResult leaves the result at RESULT_CANCELED, so the caller
                // can tell that scraping failed.
                finish();
            }
        }
    };

    /**
     * Reads back the pair checkForAuthentication just saved, so the page loads with credentials
     * the server accepted.
     */
    private void authenticationOK() {
        AppPreferences prefs = new AppPreferences(this);
        String u = prefs.getUsername();
        String p = prefs.getPassword();
        tryLoadingUrl(u, p);
    }

    /**
     * The first wrong reply raises nbrAttempts to 1 and shows the prompt again. The second raises
     * it to 2 and loads the forgot-password page instead, replacing url so later address builds
     * use that page.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        this.nbrAttempts++;
        if (this.nbrAttempts > 1) {
            url = Screen.getForgotPasswordUrl();
            webview.loadUrl(url);
        } else {
            promptForCredentials();
        }
    }

    /**
     * Network or parsing failures always prompt again and don't add to nbrAttempts, so they never
     * lead to the forgot-password page.
     */
    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * ACTION_SENDTO with the mailto address opens only apps that send to that address. When none
     * is installed, starting the activity throws, and a toast is shown instead.
     */
    private void startEmail(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, no email client found", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * ACTION_DIAL only fills the dialer with the number and does not place a call, so it needs no
     * call permission.
     */
    private void callPhone(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, no dialer application found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The system back key first walks back through the page history and leaves the screen only
     * when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack())
            webview.goBack();
        else {

            super.onBackPressed();
        }
    }

    /**
     * Fetches the page with Jsoup on a worker thread, outside the WebView, and reads the inner
     * HTML of the first h1 element. Results go back through handler codes 100 and 200.
     */
    private void scrapForPhone(final String scrapurl) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Connection connect = Jsoup.connect(scrapurl);

                try {
                    Document document = connect.get();
                    Elements title = document.select("h1");
                    // get(0) throws when the page has no h1. That ends in code 200, like any
                    // network or parse failure.
                    String emergencyContact = title.get(0).html();
                    // Skip the label in front of the number
                    AppPreferences prefs = new AppPreferences(WebViewActivity.this);
                    // substring(4) drops the first four characters; for example, Tel:5551234 is
                    // stored as 5551234. A heading shorter than four characters throws and is
                    // reported as a failure.
                    prefs.setEmergencyContactNumber(emergencyContact.substring(4));
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(200);
                }
            }
        };
        thread.start();
    }

    private void phoneNumberScraped() {
        // RESULT_OK tells the calling screen the emergency number is now in preferences.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler. Like the back key, it goes back in page
     * history first and finishes the activity only when there is none.
     */
    public void onBack(View v) {

        if (webview.canGoBack()) {
            webview.goBack();
        } else
            finish();
    }

}
