package com.miratia.szcp.utils;

import java.nio.charset.StandardCharsets;

/**
 * CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF) over a frame from the 2A header through the
 * payload. getCRC gives it high byte first; callers swap it with HexUtils.HighAndLowSwap, so the wire
 * carries the low byte first.
 */
public class CrcTest {

    /** 4 upper-case hex digits, high byte first. */
    public static String getCRC(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return String.format("%04X", crc);
    }

    /** Text -> its ASCII bytes. */
    public static byte[] ConvertToASCII(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
