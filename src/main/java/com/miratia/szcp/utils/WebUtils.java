/*
 * Static, stateless helpers: one builds the sorted key=value string that WeChat Pay v2 signs, and
 * one hashes text to lower-case MD5 hex.
 */
package com.miratia.szcp.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class WebUtils {

    /**
     * k1=v1&k2=v2... sorted by key, empty values skipped (the WeChat Pay v2 string to sign).
     */
    public static String formatUrlMap(Map<String, String> paraMap, boolean urlEncode, boolean keyToLower) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by the original keys, before any lower-casing. With keyToLower,
        // {"Zeta","alpha"} is ordered Zeta first and comes out as "zeta=..&alpha=..".
        for (Map.Entry<String, String> e : new TreeMap<>(paraMap).entrySet()) {
            String value = e.getValue();
            // Pairs with an empty value are dropped: {a=1, b=""} gives "a=1".
            if (e.getKey() == null || e.getKey().isEmpty() || value == null || value.isEmpty()) {
                continue;
            }
            if (urlEncode) {
                // URLEncoder writes a space as "+", which this turns into "%20", so "a b" becomes
                // "a%20b". A literal "+" is already encoded as "%2B" and is untouched.
                value = URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
            }
            // Adds "&" only between pairs; a map whose values are all skipped yields "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyToLower ? e.getKey().toLowerCase() : e.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String s) {
        try {
            // 16 digest bytes give 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
