package com.miratia.szcp.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex text <-> bytes for the device frames. Hex text produced here is upper case with no separators,
 * which is what the frame handlers compare against ("1E", "2A", ...).
 */
public class HexUtils {

    /** "2a07A1" -> {0x2A, 0x07, 0xA1}; either case, no separators. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string has odd length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /** Bytes -> upper-case hex text without separators. */
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /** Reverses the byte order of a hex string: "ABCD" -> "CDAB" (case kept). */
    public static String HighAndLowSwap(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** Hex pairs -> ASCII text, e.g. "3132" -> "12". */
    public static String hexStringToString(String hex) {
        return new String(hexStringToBytes(hex), StandardCharsets.US_ASCII);
    }

    /** Hex pairs -> ASCII text with the 00 padding of fixed-width fields (IMEI, version, SIM) removed. */
    public static String hexAscllStr(String hex) {
        return hexStringToString(hex).replace("\u0000", "").trim();
    }
}
