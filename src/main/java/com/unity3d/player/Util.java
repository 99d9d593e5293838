/*
 * Shared helpers and settings of the native ads: the switches and intervals that NativeBanner,
 * NativeAdFeed, NativeInterstitial and NativeSplashActivity read, their template ids, logging and
 * the screen height. PrivacyActivity calls getInstance().Init(activity) and waits for isInit.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class Util {
    public static boolean isInit = false;

    /** Stops every native ad: no request is made. */
    public static boolean isShieldNative = false;
    /** Stops the native banner. */
    public static boolean banner_native_switch = false;
    /** True lets taps pass the feed overlay's lower mask. */
    public static boolean native_touch_switch = false;
    /** True leaves the native interstitial's close button unclickable. */
    public static boolean native_close_switch = false;
    /** True lets taps pass the native interstitial's masks. */
    public static boolean native_ClickFullScreen_switch = false;
    /** Seconds between two native banner loads. */
    public static int banner_native_timeinterval = 30;
    /** Seconds before a native interstitial may show again. */
    public static int native_interstitial_timeinterval = 30;

    public static String splashTemplateID = "YOUR_SPLASH_TEMPLATE_ID";
    public static String bannerTemplateID = "YOUR_BANNER_TEMPLATE_ID";
    public static String bigPictureTemplateID = "YOUR_BIG_PICTURE_TEMPLATE_ID";
    public static String interstitialTemplateID = "YOUR_INTERSTITIAL_TEMPLATE_ID";

    private static Util instance;

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    public void Init(Activity activity) {
        isInit = true;
    }

    public static void print(String text) {
        Log.i("Util", text);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
