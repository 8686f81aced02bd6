package com.alnevan.aktwear.util;

/**
 * Byte and number conversions for the watch's packets, which are little-endian.
 */
public class IntegerUtil {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(int2HexStr(b));
        }
        return sb.toString();
    }

    /** Two bytes, low byte first, as an unsigned number. */
    public static int bytesToLittInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
    }

    /** Three bytes, low byte first, as an unsigned number. */
    public static int bytesTo3LittleInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16;
    }

    /** Three bytes as an unsigned number, in the watch's little-endian order. */
    public static int threeBytesToInt(byte[] bytes) {
        return bytesTo3LittleInt(bytes);
    }

    /** The low byte of v as two lower-case hex characters. */
    public static String int2HexStr(int v) {
        String hex = Integer.toHexString(v & 0xFF);
        return hex.length() == 1 ? "0" + hex : hex;
    }

    /** The low 16 bits of v, low byte first. */
    public static byte[] intTo2Bytes(int v) {
        return new byte[]{(byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF)};
    }
}
