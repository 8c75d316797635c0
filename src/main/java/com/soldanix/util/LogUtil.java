package com.soldanix.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtil {
    public static void log(String msg) {
        Log.d("ltech", msg);
    }
}
