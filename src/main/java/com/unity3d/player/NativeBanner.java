/*
 * Shows a self-refreshing banner along the bottom of the window, built from a single feed ad.
 * SHowSplash checks two Util flags, keeps the activity, inflates the layout once and starts
 * LoadingAd. That posts initAdFeed to the UI thread and schedules a one-shot timer task that calls
 * Destory and then LoadingAd again, so the cycle repeats every refreshTime seconds while isRefresh
 * holds. initAdFeed attaches the root view and requests one ad, and renderAd fills the shared
 * views once it loads. The singleton's currentActivity, root and mAd are shared by every step.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance is obtained through getInstance; the private constructor leaves all setup to
 * SHowSplash.
 */
public class NativeBanner {

    private MMAdFeed mmAdFeed;
    /**
     * Holds the most recently loaded ad so that Destory can release it before the next cycle.
     */
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    /**
     * Receives the reported load error, or a synthetic error when the loaded list is empty.
     */
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();

    private RelativeLayout ad_container, mimo_banner_root;
    private ImageView mimo_banner_border, mimo_banner_view_flipper, mimo_banner_view_close;
    private TextView mimo_banner_view_ad_mark, mimo_banner_download_tv, mimo_banner_view_summary;

    /**
     * Inflates only while root is null, so later refresh cycles reuse the same view tree and child
     * references.
     */
    private void InitView() {
        if (root == null) {
            root = currentActivity.getLayoutInflater().inflate(R.layout.native_ad_feed_banner, null);
            mimo_banner_root = root.findViewById(R.id.mimo_banner_root);
            ad_container = root.findViewById(R.id.ad_container);
            mimo_banner_border = root.findViewById(R.id.mimo_banner_border);
            mimo_banner_view_flipper = root.findViewById(R.id.mimo_banner_view_flipper);
            mimo_banner_view_ad_mark = root.findViewById(R.id.mimo_banner_view_ad_mark);
            mimo_banner_download_tv = root.findViewById(R.id.mimo_banner_download_tv);
            mimo_banner_view_close = root.findViewById(R.id.mimo_banner_view_close);
            mimo_banner_view_summary = root.findViewById(R.id.mimo_banner_view_summary);
        }
    }

    private void print(String s) {
        Util.print("原始Banner广告" + s);
    }


    /**
     * Checked at the start of every LoadingAd call; false stops both the next load and the next
     * scheduling.
     */
    public boolean isRefresh = true;
    private Activity currentActivity;
    private Timer t;
    /**
     * In seconds, and overwritten on every SHowSplash call; for example 10 gives a 10000 ms delay
     * between cycles.
     */
    public static int refreshTime = 10;

    /**
     * Does nothing when either Util flag is set; otherwise each call replaces the Timer with a
     * fresh one, cancelling the previous refresh cycle.
     */
    public void SHowSplash(Activity activity) {
        if (Util.banner_native_switch || Util.isShieldNative) {
            print("被屏蔽了");
            return;
        }
        refreshTime = Util.banner_native_timeinterval;
        currentActivity = activity;
        InitView();
        if (t != null) {
            t.cancel();
        }
        // Must exist before LoadingAd, because its scheduling step uses t.
        t = new Timer();
        LoadingAd();


    }

    private void LoadingAd() {
        if (isRefresh) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initAdFeed(currentActivity);
                }
            });
            // The delay counts from when the load is posted, not from when the ad finishes
            // loading.
            Timer(refreshTime * 1000);
        }
    }

    /**
     * Runs once on the Timer's background thread; because the task itself calls LoadingAd again,
     * it reschedules the next refresh.
     */
    private void Timer(long ms) {
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                Destory();
                LoadingAd();
            }
        }, ms);
    }

    private static NativeBanner instance = null;

    public static NativeBanner getInstance() {
        if (instance == null)
            instance = new NativeBanner();
        return instance;
    }

    private NativeBanner() {
    }

    private View root;
    /**
     * The video view of the last video ad, added to mimo_banner_root and removed by Destory.
     */
    private View videoView;

    /**
     * Adds views to the window, so it must run on the UI thread; a new MMAdFeed is created on each
     * cycle.
     */
    public void initAdFeed(Activity activity) {
        mmAdFeed = new MMAdFeed(activity, Util.bannerTemplateID); // 1.   初始化 MMAdFeed
        mmAdFeed.onCreate();  // 1.5 调用信息流活动周期方法

        ViewGroup contentView = (ViewGroup) currentActivity.getWindow().getDecorView().getRootView();
        // The banner height is one tenth of the screen height, for example 1920 px gives 192 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.getScreenHeight(activity) / 10);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // A view can have only one parent, so root is detached first to allow re-adding it on
        // every refresh.
        try {
            contentView.removeView(root);
        } catch (Exception e) {
            print("移除之前的视图");
        }
        contentView.addView(root, params);

        // Close runs Destory only; the timer keeps going, so the banner returns on the next cycle.
        mimo_banner_view_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                print("关闭按钮");
                Destory();
            }
        });
        requestAd(activity);
    }


    private void requestAd(Activity activity) {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 240; // 图片宽，单位pix
        adConfig.imageHeight = 240; // 图片高，单位pix
        adConfig.adCount = 1; // 一次获取广告数量
        adConfig.viewWidth = 360; // 广告容器宽度
        adConfig.viewHeight = 54; // 广告容器高度
        adConfig.setFeedActivity(activity);  // 3.  把activity传入

        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoadError(MMAdError adError) {
                // 4. 这里处理加载失败的情况
                print("请求失败" + adError.toString());
                mAdError.setValue(adError);
            }

            @Override
            public void onFeedAdLoaded(List<MMFeedAd> adList) {
                // An empty or null result counts as a failure, and nothing is rendered.
                if (adList == null || adList.size() == 0) {
                    mAdError.setValue(new MMAdError(-100));
                    return;
                }
                print("请求成功");
                // Only the first ad is used, which matches adCount = 1.
                MMFeedAd ad = adList.get(0);
                mAd.setValue(ad);
                renderAd(ad, currentActivity);
            }
        });
    }

    // 画广告
    private void renderAd(MMFeedAd ad, Activity activity) {
        // The whole banner root is registered as clickable; no creative views are registered.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mimo_banner_root);
        List<View> creativeViews = new ArrayList<>();

        // Width and height of 0 are passed as the base layout parameters.
        FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(0, 0);
        ad.registerView(activity, mimo_banner_root, ad_container, clickViews, creativeViews, baseParams, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd mmFeedAd) {
                print("点击");
            }

            @Override
            public void onAdShown(MMFeedAd mmFeedAd) {
                print("显示");
            }

            @Override
            public void onAdError(MMFeedAd mmFeedAd, MMAdError adError) {
                print("加载错误：" + adError.toString());
            }
        }, null);

        mimo_banner_view_ad_mark.setText(ad.getTitle());
        mimo_banner_view_summary.setText(ad.getDescription());


        // 7. 加载广告logo
        if (ad.getAdLogo() != null) {
            print("Logo显示:" + ad.getAdLogo().toString());
            mimo_banner_view_flipper.setImageBitmap(ad.getAdLogo());
        } else {
            print("Logo:为空");
            mimo_banner_view_flipper.setImageBitmap(null);
        }

        // For type 5 the video view fills mimo_banner_root. For type 1, Glide loads the first
        // image URL asynchronously into the flipper, replacing the logo bitmap set above.
        int patternType = ad.getPatternType();
        switch (patternType) {
            case 5: { // 视频
                print("显示视频");
                videoView = ad.getVideoView(activity);
                mimo_banner_root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            }
            case 1: { // 大图
                if (ad.getImageList().size() > 0) {
                    print("显示大图");
                    Glide.with(activity).load(ad.getImageList().get(0).getUrl()).into(mimo_banner_view_flipper);
                } else {
                    print("大图片url为空");
                }
                break;
            }
            default: {
                print("主内容没有显示");
                print("主内容未知：" + ad.getPatternType());
            }
        }
    }

    /**
     * Called from the timer thread and from the close button. It releases the stored ad, then on
     * the UI thread clears it, takes the video view out of the banner and removes root from the
     * decor view. The catch covers a currentActivity that was never set.
     */
    public void Destory() {
        MMFeedAd ad = mAd.getValue();
        if (ad != null) {
            ad.destroy();
        }
        try {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAd.setValue(null);
                    mimo_banner_root.removeView(videoView);
                    ((ViewGroup) currentActivity.getWindow().getDecorView()).removeView(root);

                }
            });
        } catch (Exception e) {
            print("currentActivity为空");
        }


    }


}
