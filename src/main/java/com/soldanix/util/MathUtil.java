package com.soldanix.util;

public class MathUtil {
    /**
     * The byte read as 0..255.
     */
    public static int getInt(byte b) {
        return b & 0xff;
    }
}
