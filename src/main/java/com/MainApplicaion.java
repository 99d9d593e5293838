/*
 * On process start, gives each non-main process its own WebView data directory, resolves the
 * channel in cfg.TopOn_Channel, pre-initialises Umeng with that channel and initialises the Xiaomi
 * game-center SDK.
 */
package com;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.bytedance.hume.readapk.HumeSDK;
import com.umeng.commonsdk.UMConfigure;
import com.utility.cfg;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class MainApplicaion extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Android 9 and later reject several processes sharing one WebView data directory, so
        // every process whose name differs from the package name gets its own name as a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // The channel is written back into the shared cfg field, so it must be resolved before
        // preInit here and before MainActivity reads the same field.
        if (cfg.TopOn_Channel.contains("TouTiao")){
            cfg.TopOn_Channel = HumeSDK.getChannel(this);
            HumeSDK.getVersion();
        }
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY",cfg.TopOn_Channel);
        InitMI();
    }

    public void InitMI(){
        MiAppInfo info = new MiAppInfo();
        info.setAppId("YOUR_MI_APP_ID");
        info.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(this, info, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int i) {
                Log.i("MI","Init_Success");
            }

            @Override
            public void onMiSplashEnd() {
            }
        });
    }
}
