/*
 * Checks that FileHandler turns a saved plist into a Screen in its two shapes: a dictionary keyed
 * by the screen name with a Banner array, and a top-level array. Each test goes through parse,
 * which wraps the body with TestPortal.plist, saves it under t.plist and loads it back by the same
 * name with getScreen. describe then flattens each element so that a single assertEquals checks
 * all of its fields.
 */
package com.quamelia.storage;

import static com.quamelia.TestPortal.element;
import static org.junit.Assert.assertEquals;

import com.quamelia.TestPortal;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {
    /**
     * Built on Robolectric's application context, so FileHandler gets a working Context inside a
     * plain JVM test.
     */
    private final FileHandler files = new FileHandler(RuntimeEnvironment.getApplication());

    /**
     * Parsing is exercised through the same save-then-load round trip the app uses, not by feeding
     * a string straight to a parser.
     */
    private Screen parse(String body) {
        files.saveFile(new TypedString(TestPortal.plist(body)), "t.plist");
        return files.getScreen("t.plist");
    }

    /**
     * Joins six fields with '|', so a field that is null prints as "null"; for example, an element
     * with no icon and no counter ends in "|null|null".
     */
    private static String describe(ScreenElement e) {
        return e.getTitle() + "|" + e.getType() + "|" + e.getTypeExtra() + "|" + e.isProtected() + "|" + e.getIcon() + "|" + e.getCounter();
    }

    @Test
    public void homeDictionaryGivesItsElementsAndTheBannersForgotPasswordPage() {
        // Dues has protectedpage Y and an icon, while Sub has N and neither an icon nor a counter;
        // the expectations below read these as true/d.png and false/null/null.
        Screen home = parse("<dict><key>Home</key><array>"
                + element("Dues", "url", "url", "http://h/d?x=1", "<key>protectedpage</key><string>Y</string><key>icon</key><string>d.png</string>")
                + element("Sub", "plist", "plist", "sub.plist", "<key>protectedpage</key><string>N</string>")
                + "</array><key>Banner</key><array><string>b</string><string>c</string><string>http://h/forgot</string></array></dict>");
        assertEquals("Home", home.getName());
        assertEquals("Dues|url|http://h/d?x=1|true|d.png|null", describe(home.getScreenElements().get(0)));
        assertEquals("Sub|plist|sub.plist|false|null|null", describe(home.getScreenElements().get(1)));
        // The forgot-password URL is static, so it is read from Screen rather than from home; the
        // expected value is the Banner array's third string.
        assertEquals("http://h/forgot", Screen.getForgotPasswordUrl());
    }

    @Test
    public void landingPageArrayGivesItsNameThenElementsWithCounters() {
        // In a top-level array the first string names the screen, and the two image strings after
        // it do not become elements, which is why the size is 2.
        Screen page = parse("<array><string>Members</string><string>a.png</string><string>b.png</string>"
                + element("Grievances", "url", "url", "http://h/g?x=1", "<key>protectedpage</key><string>Y</string><key>counter</key><string>http://h/c?l=1</string>")
                + element("Help", "locateme", "url", "http://h/e?x=1", "<key>icon</key><string>e.png</string>")
                + "</array>");
        assertEquals("Members", page.getName());
        assertEquals(2, page.getScreenElements().size());
        assertEquals("Grievances|url|http://h/g?x=1|true|null|http://h/c?l=1", describe(page.getScreenElements().get(0)));
        // Help shows that a type other than url (here locateme) still carries the URL as its type
        // extra.
        assertEquals("Help|locateme|http://h/e?x=1|false|e.png|null", describe(page.getScreenElements().get(1)));
    }
}
