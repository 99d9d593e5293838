/*
 * Stand-in for the store's game SDK (sign-in and exit service): it answers on the main thread as
 * the service does for a player who signs in. Init reports code 0, sign-in code 0 with an account
 * and exit 10001 (confirm). The last sign-in listener is kept so that the other codes can be played.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static MiCommplatform instance;
    public static OnLoginProcessListener loginListener;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private MiAppInfo appInfo;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        getInstance().appInfo = info;
        main.post(() -> listener.finishInitProcess(new ArrayList<>(), 0));
    }

    public void onUserAgreed(Activity activity) {
        // The service only notes the consent; nothing comes back.
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        loginListener = listener;
        String uid = String.valueOf(Math.abs((appInfo.appId + activity.getPackageName()).hashCode()));
        MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        main.post(() -> listener.finishLoginProcess(0, account));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> listener.onExit(10001));
    }
}
