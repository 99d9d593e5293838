/* Stand-in for the store's ad SDK: its log helper. */
package com.xiaomi.ad.common.util;

import android.util.Log;

public class MLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
