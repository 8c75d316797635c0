package com.soldanix.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class O {
    public static void o(String msg) {
        Log.d("ltech", msg);
    }
}
