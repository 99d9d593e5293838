/*
 * Stand-in for the store's ad SDK: init answers success on the main thread, or failure for an
 * empty app id or app name. The last listener is kept so that a failure can be played.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static IMediationConfigInitListener lastListener;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config, IMediationConfigInitListener listener) {
        lastListener = listener;
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailed(-1);
            }
        });
    }
}
