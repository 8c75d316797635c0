package com.soldanix.util;

public class Constant {
    /**
     * The controller's built-in dynamic modes, index = mode number. DIY lights use modes 32 to 39.
     */
    public static final String[] MODE_NAMES = {
            "Seven colour jump", "Seven colour fade", "Seven colour strobe", "Red fade",
            "Green fade", "Blue fade", "Yellow fade", "Cyan fade", "Purple fade", "White fade",
            "Red green fade", "Red blue fade", "Green blue fade", "Red strobe", "Green strobe",
            "Blue strobe", "White strobe"
    };
}
