// Stand-in for the sauronsoftware Base64 library (not served by any registry): UTF-8 text
// through java.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /** Encodes with a line break (\r\n) every 76 characters. */
    public static String encode(String string) {
        return java.util.Base64.getMimeEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
    }

    /** Throws IllegalArgumentException (a RuntimeException) for text that is not Base64. */
    public static String decode(String string) {
        return new String(java.util.Base64.getDecoder().decode(string.replace("\r\n", "")), StandardCharsets.UTF_8);
    }
}
