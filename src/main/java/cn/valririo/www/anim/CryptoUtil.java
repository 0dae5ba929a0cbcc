/*
 * Hashes text with MD5 as lower-case hex, and builds a request signature by hashing the key joined
 * to the JSON body, then upper-casing the result.
 */
package cn.valririo.www.anim;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {

    private CryptoUtil() {
    }

    /** Lower-case hex MD5 of the text. */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Null text is hashed as the empty string. UTF-8 gives the same bytes on every device.
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two hex digits, giving 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** Request signature: upper-case MD5 of the key followed by the JSON body. */
    public static String sign(String json, String key) {
        // A null key or null json counts as empty, and the key comes before the body.
        return hash((key == null ? "" : key) + (json == null ? "" : json)).toUpperCase();
    }
}
