/*
 * Turns a byte array into its MD5 digest, written as lowercase hex with two characters per digest
 * byte, so the 16-byte digest always gives 32 characters.
 */
package com.albetor.sdk.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    private DigestUtil() {
    }

    /**
     * The MD5 of the bytes as 32 lowercase hex characters.
     */
    public static String toMd5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Bytes are signed, so the shift works on a sign-extended int and the mask keeps
                // only the high nibble; for 0xAF (-81) this picks 'a', and the next line picks
                // 'f'.
                sb.append(hexDigits[(b >>> 4) & 0xf]);
                sb.append(hexDigits[b & 0xf]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }
}
