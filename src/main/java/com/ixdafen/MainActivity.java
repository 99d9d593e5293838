/*
 * Hosts the Unity player and drives start-up. onCreate initialises Umeng, starts the Xiaomi login
 * (which first requests storage and phone permissions) and then runs the privacy check. On the
 * first launch a bottom consent dialog appears: agreeing saves a flag and starts the MiMo ad SDK
 * and Adjust, while refusing exits the process. Later launches start the ad SDK directly. When the
 * ad SDK reports success it initialises MainProxy and opens the splash activity once per process,
 * and back presses are routed to the Xiaomi exit dialog.
 */
package com.ixdafen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;
import com.unity3d.player.NativeSplashActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.utility.cfg;
import com.vd.oilman.mi.R;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Static so that it outlives this activity instance: the splash is started at most once per
     * process, even if MainActivity is created again and the ad SDK reports success again.
     */
    private static boolean isSplash = true;
    private Class gotoClass = NativeSplashActivity.class;
    private Activity activity;
    private static final String TAG = "MainActivity";
    private static final String PRIVACY_FILE = "privacy_file";
    private static final String PRIVACY_KEY = "privacy_key";
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the anonymous ad-SDK listener, which starts the splash activity through it.
        activity = this;
//         友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", cfg.TopOn_Channel, 1, "");
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", cfg.TopOn_Channel, 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //登录小米
        MiCommplatform.getInstance().onUserAgreed(this);
        // An ArrayIndexOutOfBoundsException from the permission request or the login call is only
        // logged, so onCreate still reaches UserAgree and the ad SDK can start without a login.
        try {
            Login();
        } catch (ArrayIndexOutOfBoundsException e){
            Log.i(TAG,"MI_LOGIN_Err" + e.getMessage());
        }
        UserAgree();
    }

    void UserAgree(){
        mSharedPreferences = getSharedPreferences(PRIVACY_FILE, Context.MODE_PRIVATE);
        // The stored value becomes true only when the agree button is pressed; the default false
        // means no answer was ever saved, so the dialog is shown.
        boolean isAgreed = mSharedPreferences.getBoolean(PRIVACY_KEY, false);
        if (!isAgreed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("用户须知");
            builder.setMessage("在使用本应用的过程中，我们将联网并向您申请以下权限：\n" +"获取手机号、IMEI\n" +"读写设备上的照片及文件");
            builder.setIcon(R.mipmap.ic_launcher);//设置图标

            builder.setCancelable(false);// 按返回键是否可以取消
            builder.setPositiveButton("同意",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("mimo", "同意");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(PRIVACY_KEY, true);
                    // The flag is saved before the SDKs start. The next launch therefore skips the
                    // dialog and takes the else branch, which starts only the MiMo SDK; Adjust is
                    // initialised from this button alone.
                    editor.apply();
                    initMiMoNewSdk();
                    AdjustInit();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("mimo", "退出");
                    // Ends the process outright, so the app never continues without consent.
                    System.exit(0);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.create();
            // dialog.create() builds the window before its gravity and attributes are changed, so
            // show() keeps them. The width is then set to the full display width, so the dialog
            // spans the bottom edge of the screen.
            dialog.getWindow().setGravity(Gravity.BOTTOM);

//获取当前屏幕
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
//宽度设置
            p.width = d.getWidth();
            dialog.getWindow().setAttributes(p);
            Log.e("mimo", "弹窗");
            dialog.show();
        } else {
            Log.e("mimo", "通过直接初始化");
            initMiMoNewSdk();
        }
    }

    private void initMiMoNewSdk() {
        Log.d(TAG, "initMiMoNewSdk: ");
        /**
         * 初始化广告SDK
         */
        MiMoNewSdk.init(this,
                "YOUR_MI_APP_ID"
                ,
                getString(R.string.app_name),
                new MIMOAdSdkConfig.Builder()
                        .setDebug(false)
                        .setStaging(false)
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        MLog.d(TAG, "mediation config init success");
                        // 聚合SDK初始化成功此时即可进行广告请求
                        MainProxy.getInstance().Init();
                        // NativeSplashActivity.gotoScene is pointed at this class before the
                        // splash starts. The isSplash check and reset make sure only the first
                        // success in the process opens it.
                        NativeSplashActivity.gotoScene = MainActivity.class;
                        if (isSplash) {
                            activity.startActivity(new Intent(activity, gotoClass));
                            isSplash = false;
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        MLog.d(TAG, "mediation config init failed" + i);
                        //聚合SDK初始化失败
                    }
                }
        );
    }

    private void requestPermission() {
        try {
            // On API 23 and later, a missing storage permission triggers one request for storage
            // and phone state under code 100. The check below then asks for phone state alone
            // under code 1 if it is still not granted. Requests are asynchronous, so both can be
            // issued in one call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                            },
                            100);
                }
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                        },
                        1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void Login(){
        requestPermission();
        Log.i(TAG,"MI_LOGIN_Start");
        //登录
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                //进行登录操作后的结果判断。
                switch (i) {
                    case 0:
                        Log.i(TAG,"MI_LOGIN_SUCCESS_UID"+miAccountInfo.getUid());
                        miAccountInfo.getSessionId();
                        break;
                    case -18006:
                        Log.i(TAG,"MI_LOGIN_EXECUTED");
                        break;
                    case -12:
                        Log.i(TAG,"MI_LOGIN_CANCEL");
                        break;
                    case -102:
                        Log.i(TAG,"MI_LOGIN_FAIL" + i);
                        System.exit(0);
                        break;
                    default:
                        Log.i(TAG,"MI_LOGIN_Defeated");
                        break;
                }
            }
        });
    }
    //增加退出事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; the game is left only through the Xiaomi exit callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //监听back键
            MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
                @Override
                public void onExit(int i) {
                    if (i == 10001) //“确认退出”后的回调，在这里执行游戏的结束代码
                    {
                        // Umeng is notified before the process is killed, since nothing runs after
                        // killProcess.
                        MobclickAgent.onKillProcess(UnityPlayer.currentActivity);    //杀进程
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            return true;  //表示拦截按键事件，此时按下back键不会退出
        }
        return super.onKeyDown(keyCode, event);  //其他按键仍然正常返回
    }
    public void AdjustInit(){
        // OAID and IMEI reading are set up before Adjust.onCreate, so they are in place when the
        // SDK starts.
        AdjustOaid.readOaid(getApplicationContext());
        AdjustImei.readImei();
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        AdjustConfig config = new AdjustConfig(this, appToken, "production");
        config.setPreinstallTrackingEnabled(true);
        config.setDefaultTracker("YOUR_ADJUST_TRACKER");
        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);
        // onResume is called right after onCreate to start tracking at once. This runs from the
        // dialog button, while the activity is already in the foreground.
        Adjust.onResume();
    }
}
