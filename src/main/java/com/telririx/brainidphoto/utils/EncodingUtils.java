/*
 * Percent-encodes text to match JavaScript's encodeURIComponent by rewriting URLEncoder's output.
 */
package com.telririx.brainidphoto.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodingUtils {

    /**
     * 同 JavaScript 的 encodeURIComponent
     */
    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes a space as + and escapes ! ' ( ) ~. For example, "a b!" becomes
            // a+b%21 and then a%20b!.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
