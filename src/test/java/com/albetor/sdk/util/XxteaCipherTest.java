/*
 * Tests XxteaCipher's text encryption and decryption: a fixed known ciphertext, round trips, null
 * and empty arguments, and bad ciphertext.
 */
package com.albetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XxteaCipherTest {
    @Test
    public void encryptGivesStandardXxteaAndDecryptsBack() {
        // The key is exactly 16 characters here, and this ciphertext must stay stable so that data
        // stored earlier can still be decrypted.
        assertEquals("4GvDLwHNhw6s8aAP", XxteaCipher.encrypt("hello", "1234567890abcdef"));
        assertEquals("hello", XxteaCipher.decrypt("4GvDLwHNhw6s8aAP", "1234567890abcdef"));
    }

    @Test
    public void roundTripOfLongerTextWithAShortKey() {
        // Non-ASCII text with a three-character key must still round trip, so multibyte characters
        // and keys shorter than 16 characters are handled.
        String text = "Grüße aus dem Netz, über zwölf Wörter lang";
        String cipher = XxteaCipher.encrypt(text, "key");

        assertEquals(text, XxteaCipher.decrypt(cipher, "key"));
    }

    @Test
    public void nullAndEmptyArguments() {
        // A null text or a null key gives null, in either direction.
        assertNull(XxteaCipher.encrypt(null, "key"));
        assertNull(XxteaCipher.encrypt("text", null));
        assertNull(XxteaCipher.decrypt(null, "key"));
        assertNull(XxteaCipher.decrypt("4GvDLwHNhw6s8aAP", null));
        // Empty input gives an empty string, not null.
        assertEquals("", XxteaCipher.encrypt("", "key"));
        assertEquals("", XxteaCipher.decrypt("", "key"));
    }

    @Test
    public void badCiphertextDecryptsToNull() {
        // A single character cannot be valid ciphertext, and decrypt returns null for it instead
        // of throwing.
        assertNull(XxteaCipher.decrypt("A", "1234567890abcdef"));
        // with another key the stored length comes out larger than the data
        assertNull(XxteaCipher.decrypt("4GvDLwHNhw6s8aAP", "key"));
    }
}
