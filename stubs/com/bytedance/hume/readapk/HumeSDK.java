/*
 * Stand-in for HumeSDK, which reads the channel that a distributor wrote into the APK. It answers
 * as for an APK that carries no channel: an empty channel.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "stand-in";
    }
}
