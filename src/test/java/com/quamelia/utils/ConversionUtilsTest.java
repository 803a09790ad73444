/*
 * Checks ConversionUtils' public conversions in one test: that password encryption round-trips,
 * both escapedHTML modes, and reading a stream into text.
 */
package com.quamelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ConversionUtilsTest {
    @Test
    public void publicCallsConvertAsTheAppNeeds() throws Exception {
        String encrypted = ConversionUtils.encryptPassword("s3cret!");
        assertNotEquals("s3cret!", encrypted);
        assertEquals("s3cret!", ConversionUtils.decryptPassword(encrypted));
        // Mode 0 escapes every &, and &#160; comes out as &amp;nbsp;, while mode 1 wraps the text
        // unchanged in CDATA.
        assertEquals("a&amp;b&amp;nbsp;", ConversionUtils.escapedHTML("a&b&#160;", 0));
        assertEquals("<![CDATA[<p>]]>", ConversionUtils.escapedHTML("<p>", 1));
        // Every line is ended with \n, so the \r\n becomes \n and the last line, which had no
        // terminator, gains one.
        assertEquals("one\ntwo\n", ConversionUtils.convertStreamToString(new ByteArrayInputStream("one\r\ntwo".getBytes("UTF-8"))));
    }
}
