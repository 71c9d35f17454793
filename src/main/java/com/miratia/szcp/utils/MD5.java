/*
 * Hashes an admin password by joining the admin name and the password, taking MD5 of the UTF-8
 * bytes, and returning 32 lower-case hex digits.
 */
package com.miratia.szcp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Admin password hashing.
 */
public class MD5 {

    /**
     * Lower-case hex MD5 of the password salted with the admin name: md5(adminName + password).
     */
    public static String MD5Pwd(String adminName, String password) {
        return md5Hex(adminName + password);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // %02x keeps leading zeros so that each byte gives two digits, e.g. 0x0A -> "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
