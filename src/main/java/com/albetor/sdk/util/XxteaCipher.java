/*
 * Encrypts and decrypts strings with a block cipher over 32-bit words: text is encoded as UTF-8,
 * packed little-endian into ints, mixed over several rounds with a four-word key, and carried as
 * Base64 without line breaks. Encryption appends the plaintext byte length as an extra word, which
 * decryption reads back to trim padding. The public methods inline the same round logic found in
 * the private byte and int helpers, and all of them share bytesToInts and intsToBytes. Every
 * failure in the public methods is caught and yields null.
 */
package com.albetor.sdk.util;

import android.util.Base64;

public final class XxteaCipher {
    private static final String logTag = LogUtil.getTag();
    private static final String charset = "utf-8";

    private XxteaCipher() {
    }

    /**
     * Returns null when either argument is null or any step throws.
     */
    public static String encrypt(String plainText, String keyText) {
        String b64 = null;
        byte[] result;
        try {
            if (plainText != null) {
                if (keyText != null) {
                    byte[] source = plainText.getBytes(charset);
                    byte[] key = keyText.getBytes(charset);
                    if (source.length == 0) {
                        // Empty input skips the cipher, so the result is the Base64 of an empty
                        // array.
                        result = source;
                    } else {
                        // The length word makes v at least two ints for any non-empty input, so n
                        // is at least 1 here.
                        int[] v = bytesToInts(source, true);
                        int[] k = bytesToInts(key, false);
                        int n = v.length - 1;
                        if (n > 0) {
                            // Keys shorter than 16 bytes are zero-padded to four ints, e.g. a
                            // 6-byte key packs into 2 ints and gains 2 zero ints.
                            if (k.length < 4) {
                                int[] Key = new int[4];
                                System.arraycopy(k, 0, Key, 0, k.length);
                                k = Key;
                            }
                            int z = v[n];
                            int y = 0;
                            int delta = -1640531527;
                            int sum = 0;
                            // Fewer words get more rounds, with a floor of 6: for n = 2, 6 + 52 /
                            // 3 = 23 rounds.
                            int rounds = 6 + (52 / (n + 1));
                            while (rounds-- > 0) {
                                // sum wraps on int overflow, which the decryption countdown relies
                                // on.
                                sum += delta;
                                int e = (sum >>> 2) & 3;
                                int p = 0;

                                while (p < n) {
                                    y = v[p + 1];
                                    // Since & binds tighter than ^, the key index is (p & 3) ^ e,
                                    // always 0 to 3, so key bytes past the sixteenth never take
                                    // part.
                                    int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                                    v[p] = v[p] + mx;
                                    z = v[p];
                                    p++;
                                }

                                y = v[0];
                                // The closing step wraps around, using v[0] as the right neighbour
                                // and p, now equal to n, for the key index.
                                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                                v[n] = v[n] + mx;
                                z = v[n];
                            }
                        }
                        // The length word is output as well, so "hello" (5 bytes) becomes 3 ints,
                        // 12 bytes and 16 Base64 characters.
                        result = intsToBytes(v, false);
                    }
                    b64 = Base64.encodeToString(result, Base64.NO_WRAP);
                }
            }
        } catch (Throwable e) {
            LogUtil.logError(logTag, "encrypt failed", e);
        }
        return b64;
    }

    /**
     * Returns null for null arguments, malformed Base64, a stored length larger than the data, or
     * any other exception.
     */
    public static String decrypt(String cipherText, String keyText) {
        String result = null;
        byte[] decrypted;
        try {
            if (cipherText != null) {
                if (keyText != null) {
                    byte[] source = Base64.decode(cipherText, Base64.NO_WRAP);
                    byte[] key = keyText.getBytes(charset);
                    if (source.length == 0) {
                        decrypted = source;
                    } else {
                        // No length word is added because the last decoded word is the encrypted
                        // length written by encrypt.
                        int[] v = bytesToInts(source, false);
                        int[] k = bytesToInts(key, false);
                        int n = v.length - 1;
                        // Input shorter than 8 bytes gives n of 0 or less and skips the rounds
                        // entirely.
                        if (n > 0) {
                            if (k.length < 4) {
                                int[] Key = new int[4];
                                System.arraycopy(k, 0, Key, 0, k.length);
                                k = Key;
                            }
                            int y = v[0];
                            int delta = -1640531527;
                            int rounds = 6 + (52 / (n + 1));
                            // sum starts at rounds times delta, wrapped, and reaches zero after
                            // exactly rounds subtractions because delta is odd.
                            int sum = rounds * delta;
                            while (sum != 0) {
                                int e = (sum >>> 2) & 3;
                                int z = 0;
                                int p = n;
                                // Walks from n down to 1, undoing encrypt's steps in reverse, with
                                // y holding the already restored right neighbour.
                                while (p > 0) {
                                    z = v[p - 1];
                                    int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                                    v[p] = v[p] - mx;
                                    y = v[p];
                                    p--;
                                }

                                z = v[n];
                                // p is 0 here, mirroring the wrap-around step of encryption.
                                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                                v[0] = v[0] - mx;
                                y = v[0];
                                sum -= delta;
                            }
                        }
                        // Trims to the stored length; if that exceeds the bytes present,
                        // intsToBytes returns null and the String constructor throws, which the
                        // catch turns into null.
                        decrypted = intsToBytes(v, true);
                    }
                    result = new String(decrypted, charset);
                }
            }
        } catch (Throwable e) {
            LogUtil.logError(logTag, "decrypt failed", e);
        }
        return result;
    }

    /**
     * Same steps as encrypt without string encoding or Base64; empty input is returned as the same
     * array.
     */
    private static byte[] encryptBytes(byte[] source, byte[] key) {
        if (source.length == 0) {
            return source;
        }
        int[] v = bytesToInts(source, true);
        int[] k = bytesToInts(key, false);
        int n = v.length - 1;
        if (n > 0) {
            if (k.length < 4) {
                int[] Key = new int[4];
                System.arraycopy(k, 0, Key, 0, k.length);
                k = Key;
            }
            int z = v[n];
            int y = 0;
            int delta = -1640531527;
            int sum = 0;
            int rounds = 6 + (52 / (n + 1));
            while (rounds-- > 0) {
                sum += delta;
                int e = (sum >>> 2) & 3;
                int p = 0;

                while (p < n) {
                    y = v[p + 1];
                    int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                    v[p] = v[p] + mx;
                    z = v[p];
                    p++;
                }

                y = v[0];
                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                v[n] = v[n] + mx;
                z = v[n];
            }
        }
        return intsToBytes(v, false);
    }

    /**
     * Reverses encryptBytes; a stored length too large for the data makes it return null.
     */
    private static byte[] decryptBytes(byte[] source, byte[] key) {
        if (source.length == 0) {
            return source;
        }
        int[] v = bytesToInts(source, false);
        int[] k = bytesToInts(key, false);
        int n = v.length - 1;
        if (n > 0) {
            if (k.length < 4) {
                int[] Key = new int[4];
                System.arraycopy(k, 0, Key, 0, k.length);
                k = Key;
            }
            int y = v[0];
            int delta = -1640531527;
            int rounds = 6 + (52 / (n + 1));
            int sum = rounds * delta;
            while (sum != 0) {
                int e = (sum >>> 2) & 3;
                int z = 0;
                int p = n;
                while (p > 0) {
                    z = v[p - 1];
                    int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                    v[p] = v[p] - mx;
                    y = v[p];
                    p--;
                }

                z = v[n];
                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                v[0] = v[0] - mx;
                y = v[0];
                sum -= delta;
            }
        }
        return intsToBytes(v, true);
    }

    /**
     * Mutates v in place and returns it; arrays with fewer than two words are returned untouched.
     */
    private static int[] encryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n <= 0) {
            return v;
        }
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }

        int z = v[n];
        int y = 0;
        int delta = -1640531527; // 0x9E3779B9
        int sum = 0;
        int rounds = 6 + (52 / (n + 1));
        while (rounds-- > 0) {
            sum += delta;
            int e = (sum >>> 2) & 3;
            int p = 0;
            while (p < n) {
                y = v[p + 1];
                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                v[p] += mx;
                z = v[p];
                p++;
            }
            y = v[0];
            int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
            v[n] += mx;
            z = v[n];
        }
        return v;
    }

    /**
     * Decrypts the int array in place.
     *
     * @param v A string as int[].
     * @param k A key string as int[].
     * @return The decrypted data which is one-to-one mapping with arg v.
     */
    private static int[] decryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n <= 0) {
            return v;
        }
        if (k.length < 4) {
            int[] Key = new int[4];
            System.arraycopy(k, 0, Key, 0, k.length);
            k = Key;
        }

        int y = v[0];
        int delta = -1640531527;
        int rounds = 6 + (52 / (n + 1));
        // The loop ends when sum wraps back to zero.
        int sum = rounds * delta;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int z = 0;
            int p = n;
            while (p > 0) {
                z = v[p - 1];
                int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
                v[p] -= mx;
                y = v[p];
                p--;
            }
            z = v[n];
            int mx = ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
            v[0] -= mx;
            y = v[0];
            sum -= delta;
        }
        return v;
    }

    private static int[] bytesToInts(byte[] b, boolean addLength) {
        // Rounds up to whole words: 5 bytes give 2 ints, 8 bytes give 2 ints.
        int length = (b.length & 3) == 0 ? b.length >>> 2 : (b.length >>> 2) + 1;
        int[] v;
        if (addLength) {
            v = new int[length + 1];
            // The extra last word holds the true byte count, e.g. 5 for a 5-byte input stored in 3
            // ints.
            v[length] = b.length;
        } else {
            v = new int[length];
        }
        for (int i = 0; i < b.length; ++i) {
            // Byte i goes into int i / 4 at bit offset 8 * (i % 4), so the packing is
            // little-endian within each word.
            v[i >>> 2] |= (0xff & b[i]) << ((i & 3) << 3);
        }
        return v;
    }

    private static byte[] intsToBytes(int[] v, boolean includeLength) {
        // Without a length word every byte of every int is output, 4 per word.
        int n = v.length << 2;
        if (includeLength) {
            int m = v[v.length - 1];
            // A stored length larger than the array can hold returns null; a smaller one keeps
            // only the first m bytes.
            if (m <= n) {
                n = m;
            } else {
                return null;
            }
        }
        byte[] b = new byte[n];
        for (int i = 0; i < n; ++i) {
            // Unpacks little-endian, mirroring bytesToInts.
            b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return b;
    }
}
