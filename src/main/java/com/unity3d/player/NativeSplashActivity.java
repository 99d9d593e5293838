/*
 * Shows one native feed ad full-screen as a splash, then starts the activity in gotoScene.
 * onCreate binds the views and hides the close button. SHowSplash then either moves straight on
 * when native ads are shielded, or creates a feed and loads an ad. Once the SDK reports the ad
 * shown, a Timer ticks once per second and posts to mHandler. The handler updates the countdown
 * text, shows the close button at 3 and switches scene below zero. An empty result, a load or
 * render error, or an unhandled pattern type also switches scene.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏信息流广告
 */
public class NativeSplashActivity extends Activity {
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    private FrameLayout videoContainer;
    private ImageView viewLargeImage;
    private TextView closeBtn, countDown;
    private ViewGroup mAdContent;
    private ViewGroup mAdViewContainer;
    private Timer timer;

    private void print(String text) {
        Util.print("原生Splash广告" + text);
    }

    private int countDownNum = 5;
    /**
     * Handler() binds to the looper of the thread that builds it, so view updates run there rather
     * than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After TimerRun(5) the handler sees 4, 3, 2, 1, 0 and then -1, one per second. The
            // close button appears at 3, and at -1 the scene switches, about 6 seconds after the
            // ad was shown.
            if (countDownNum == 3) {
                //倒数到3时显示关闭按钮
                ButtonEnable(true);
            }
            if (countDownNum < 0) {
                SwitchScene();
            } else {
                countDown.setText(countDownNum + "");
            }
        }
    };
    private MMAdFeed mmAdFeed;

    //定时器实现方式
    private void TimerRun(int countDownNum) {
        this.countDownNum = countDownNum;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (NativeSplashActivity.this.countDownNum >= 0) {
                    --NativeSplashActivity.this.countDownNum;
                    Message msg = new Message();
                    mHandler.sendMessage(msg);
                    TimerRun(NativeSplashActivity.this.countDownNum);
                }
            }
        }, 1000);
    }

    public void ButtonEnable(boolean isEnable) {
        if (isEnable) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Static target of SwitchScene, defaulting to the Unity player activity; it must be set before
     * this activity moves on to take effect.
     */
    public static Class gotoScene = UnityPlayerActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_ad_feed_splash);
        closeBtn = findViewById(R.id.closeBtn);
        countDown = findViewById(R.id.countDown);
        viewLargeImage = findViewById(R.id.view_large_image);
        videoContainer = findViewById(R.id.view_video_container);
        mAdViewContainer = findViewById(R.id.view_ad_container);
        mAdContent = findViewById(R.id.view_ad_view);
        // 倒计时初始化
        timer = new Timer(true);
        // The Timer above is a daemon, so its thread does not keep the process alive. The close
        // button skips the rest of the countdown.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print("鼠标点击");

                // The countdown stops with it, so no later tick switches scene again.
                timer.cancel();
                SwitchScene();
            }
        });
        // Kept hidden until the countdown reaches 3.
        ButtonEnable(false);


        // 初始化splash广告
        print("开屏初始化");
        print(gotoScene.toString());
        SHowSplash();
    }

    /**
     * 切换场景
     */
    public void SwitchScene() {
        // Reached from the close button, the end of the countdown and every failure path; each
        // call starts a new gotoScene activity and finishes the splash.
        print("切换场景");
        Intent i = new Intent(this, gotoScene);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaded ad is released with the splash.
        MMFeedAd ad = mAd.getValue();
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * 显示广告
     */
    public void SHowSplash() {
        print("调用显示广告");
        // With native ads shielded, no request is made and the next scene opens at once.
        if (Util.isShieldNative) {
            print("被屏蔽了或者被跳过");
            SwitchScene();
        } else {

            initAdFeed(this);
        }
    }

    public void initAdFeed(Activity activity) {
        // Uses the splash template ID, and onCreate is called before the load.
        mmAdFeed = new MMAdFeed(activity, Util.splashTemplateID);
        mmAdFeed.onCreate();
        requestAd(activity);
    }


    private void requestAd(Activity _activity) {
        MMAdConfig adConfig = new MMAdConfig();
        // 重要信息，请正确填写
        adConfig.supportDeeplink = true;
        // Only deeplink support and the activity are set; image size and ad count are left at
        // MMAdConfig defaults.
        adConfig.setFeedActivity(_activity);

        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // A null or empty list is stored as error -100 and the splash is skipped.
                if (ads == null || ads.size() == 0) {
                    mAdError.setValue(new MMAdError(-100));
                    SwitchScene();
                    return;
                }

                print("请求成功");
                MMFeedAd ad = ads.get(0);
                mAd.setValue(ad);

                renderAd(ad, _activity);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                print("请求失败" + error.toString());
                mAdError.setValue(error);
                SwitchScene();
            }
        });
    }


    private void renderAd(MMFeedAd ad, Activity _activity) {

        // 广告布局点击区域
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mAdContent);

        List<View> ctaViews = new ArrayList<>();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ad.registerView(_activity, mAdViewContainer, mAdContent, clickViews, ctaViews, layoutParams, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd ad) {
                // The countdown starts only when the SDK reports the ad shown, so load time does
                // not shorten the 5 seconds.
                print("显示");
                //开始倒计时
                TimerRun(5);
            }

            @Override
            public void onAdClicked(MMFeedAd ad) {
                print("点击");
            }

            @Override
            public void onAdError(MMFeedAd ad, MMAdError error) {
                print("加载错误：" + error.toString());
                SwitchScene();
            }
        }, null);


        // Only large-image (1) and video (5) ads are drawn; any other pattern skips straight to
        // the next scene.
        switch (ad.getPatternType()) {
            case 1:
                // 大图
                if (ad.getImageList().size() > 0) {

                    print("显示大图");
                    //加载大图片
                    Glide.with(_activity).load(ad.getImageList().get(0).getUrl()).into(viewLargeImage);
                    videoContainer.setVisibility(View.GONE);
                    viewLargeImage.setVisibility(View.VISIBLE);

                } else {
                    print("大图片url为空");
                }
                break;
            case 5:
                // 视频
                print("显示视频");
                //加载视频
                videoContainer.setVisibility(View.VISIBLE);
                viewLargeImage.setVisibility(View.GONE);

                View video = ad.getVideoView(_activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                videoContainer.addView(video, lp);
                break;
            default:
                print("主内容没有显示");
                print("主内容未知：" + ad.getPatternType());
                SwitchScene();
                break;
        }

    }
}
