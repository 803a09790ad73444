/*
 * Checks WebViewActivity under Robolectric, where loaded reads the last URL the shadow WebView
 * loaded. The tests cover document viewers, the progress bar, back navigation, link handling, and
 * the login query added to protected pages. They also cover the credentials dialog, whose answers
 * are checked against TestPortal pages or an unreachable port.
 */
package com.quamelia;

import static com.quamelia.TestPortal.idleUntil;
import static com.quamelia.TestPortal.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Viewer prefix for documents such as docx and xlsx; PDFs go to a different viewer, as the
     * asserts show.
     */
    private static final String VIEWER = "https://docs.google.com/viewer?embedded=true&url=";
    /**
     * Built from the application, so it reads the same preferences as the activity under test.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /** Opens a page with the extras that HomeActivity gives. */
    static WebViewActivity open(String url, boolean isProtected) {
        Intent intent = new Intent().putExtra("title", "Page").putExtra("url", url).putExtra("protected", isProtected);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static String loaded(WebViewActivity activity) {
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsDocumentsThroughTheViewerAndGoesBackThenCloses() {
        assertEquals("https://drive.google.com/viewerng/viewer?url=http%3A%2F%2Fh%2Fa.pdf", loaded(open("http://h/a.pdf", false)));
        assertEquals(VIEWER + "http%3A%2F%2Fh%2Fa.docx", loaded(open("http://h/a.docx", false)));
        WebViewActivity activity = open("http://h/news.html", false);
        assertEquals("Page", activity.getSupportActionBar().getTitle());
        assertEquals("http://h/news.html", loaded(activity));
        ShadowWebView webView = shadowOf(activity.webview);
        // The client callbacks are called by hand: the progress bar shows when a page starts and
        // goes away when it finishes.
        webView.getWebViewClient().onPageStarted(activity.webview, "http://h/news.html", null);
        assertEquals(View.VISIBLE, activity.pBar.getVisibility());
        webView.getWebViewClient().onPageFinished(activity.webview, "http://h/news.html");
        assertEquals(View.GONE, activity.pBar.getVisibility());
        // Two history entries let the back button go back once.
        webView.pushEntryToHistory("http://h/news.html");
        webView.pushEntryToHistory("http://h/more.html");
        activity.findViewById(R.id.back).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        // onBackPressed goes back the same way while history remains.
        webView.pushEntryToHistory("http://h/more.html");
        activity.onBackPressed();
        assertEquals(2, webView.getGoBackInvocations());
        // This back press closes the activity instead of going back.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenMailCallViewerOrLoadInPlace() {
        WebViewActivity activity = open("http://h/news.html", false);
        WebView webView = activity.webview;
        // A mailto link is taken over, returning true, and opens an email app with ACTION_SENDTO.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@h"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // tel links open the dialer rather than calling.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:123", dial.getAction() + " " + dial.getDataString());
        // The extension is matched without case, so .PDF still uses the PDF viewer.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://h/b.PDF");
        assertEquals("https://drive.google.com/viewerng/viewer?url=http%3A%2F%2Fh%2Fb.PDF", loaded(activity));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://h/c.xlsx");
        assertEquals(VIEWER + "http%3A%2F%2Fh%2Fc.xlsx", loaded(activity));
        // Other links load in the same WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://h/d.html");
        assertEquals("http://h/d.html", loaded(activity));
        // From here, intents that no activity can handle fail, so the mailto link shows the
        // no-client toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@h");
        assertEquals("Sorry, no email client found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersPageWithSavedCredentialsLogsIn() {
        prefs.updateUsernamePassword("ann", "secret");
        String login = "action=applogin&username=ann&password=" + StringUtils.getMD5("secret");
        // With saved credentials the page loads at once; the login query is joined with & after an
        // existing query and with ? otherwise.
        assertEquals("http://h/m.php?p=1&" + login, loaded(open("http://h/m.php?p=1", true)));
        assertEquals("http://h/grievtrac/?" + login, loaded(open("http://h/grievtrac/", true)));
        // Once a push id is stored, deviceID is appended after the login query.
        prefs.setRegId("REG");
        assertEquals("http://h/m.php?p=1&" + login + "&deviceID=REG", loaded(open("http://h/m.php?p=1", true)));
        assertEquals("http://h/grievtrac/?" + login + "&deviceID=REG", loaded(open("http://h/grievtrac/", true)));
    }

    /**
     * Fills in the latest Members Only Area dialog, presses the given button, and idles the looper
     * so the work the click posts has run.
     */
    private static void answer(String username, String password, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Members Only Area", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void membersPageAsksForCredentialsAndSavesTheRightOnes() throws Exception {
        String base = TestPortal.base();
        String page = base + "m.php?p=1";
        pages.put("/m.php", "<html>welcome</html>");
        // Cancelling the dialog closes the page.
        WebViewActivity cancelled = open(page, true);
        answer("", "", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        WebViewActivity activity = open(page, true);
        // Correct answers are checked against the portal first; the page then loads with the login
        // query and the password is saved.
        answer("ann", "secret", DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> loaded(activity) != null);
        assertEquals(page + "&action=applogin&username=ann&password=" + StringUtils.getMD5("secret"), loaded(activity));
        assertEquals("secret", prefs.getPassword());
        // Credentials are cleared so the next protected page asks again.
        prefs.updateUsernamePassword(null, null);
        pages.put("/grievtrac/", "<html>welcome</html>");
        WebViewActivity grievtrac = open(base + "grievtrac/", true);
        answer("ann", "secret", DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> loaded(grievtrac) != null);
        assertEquals(base + "grievtrac/?action=applogin&username=ann&password=" + StringUtils.getMD5("secret"), loaded(grievtrac));
    }

    @Test
    public void wrongCredentialsAskAgainThenOpenForgotPasswordAndAnUnreachablePortalAsksAgain() throws Exception {
        String base = TestPortal.base();
        // This page body is what the activity treats as a failed login.
        pages.put("/m.php", "<div class=\"errortext\"><b>Incorrect username or password</b></div>");
        FileHandler files = new FileHandler(RuntimeEnvironment.getApplication());
        // Saving and parsing a home plist sets the forgot-password URL from the Banner's third
        // string, which the second wrong answer relies on.
        files.saveFile(new TypedString(TestPortal.plist("<dict><key>Home</key><array/><key>Banner</key><array>"
                + "<string>b</string><string>c</string><string>" + base + "forgot.html</string></array></dict>")), "home.plist");
        files.getScreen("home.plist");
        WebViewActivity activity = open(base + "m.php?p=1", true);
        answer("ann", "wrong", DialogInterface.BUTTON_POSITIVE);
        // The first wrong answer shows a toast and asks again.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        // A second wrong answer opens the forgot-password page, and the wrong credentials are not
        // saved.
        answer("ann", "wrong", DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> loaded(activity) != null);
        assertEquals(base + "forgot.html", loaded(activity));
        assertEquals(null, prefs.getUsername());

        // An unreachable portal gives the Could not authenticate toast and shows the dialog again,
        // which is then cancelled.
        open("http://127.0.0.1:1/m.php?p=1", true);
        answer("ann", "secret", DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not authenticate"));
        answer("ann", "secret", DialogInterface.BUTTON_NEGATIVE);
    }
}
