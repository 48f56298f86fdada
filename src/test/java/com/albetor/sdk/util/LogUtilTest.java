/*
 * Checks that LogUtil's shared tag starts as "WSPX", takes a new value, and ignores null or empty
 * values.
 */
package com.albetor.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @Test
    public void tagStartsAsWspxAndIgnoresEmptyValues() {
        assertEquals("WSPX", LogUtil.getTag());
        try {
            LogUtil.setTag("MyApp");
            assertEquals("MyApp", LogUtil.getTag());
            // Once a tag is set, getTagOf returns it instead of the name passed in.
            assertEquals("MyApp", LogUtil.getTagOf("Other"));

            LogUtil.setTag(null);
            LogUtil.setTag("");
            assertEquals("MyApp", LogUtil.getTag());
        } finally {
            // The tag is static state shared with other tests, so it is reset even if an assertion
            // fails.
            LogUtil.setTag("WSPX");
        }
    }
}
