/*
 * Shows a native feed ad as a full-screen overlay on the current activity's decor view, with a
 * static gate so that a new one can only start after a set interval. ShowAd and
 * initNativeInterstitial check the shield flag and the gate. Init then runs on the UI thread: it
 * releases the earlier overlay, inflates a fresh layout, starts a 2-second close-button timer and
 * the interval timer that reopens the gate, and requests an ad. The first loaded ad is logged,
 * registered with the SDK and drawn by pattern type. When the ad is shown the banner is hidden,
 * and closing the overlay brings the banner back. All views, the feed and the activity live in
 * fields of one shared instance that Destory reuses.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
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


public class NativeInterstitial {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so every
     * show reuses the same fields.
     */
    private static NativeInterstitial instance;
    /**
     * Holds the last loaded ad so that Destory can release it; MutableLiveData.setValue must be
     * called on the main thread, which the load callbacks rely on.
     */
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * Set on every show and read later by Destory and ShowBanner, so it always points to the
     * activity of the most recent show.
     */
    private Activity _activity;
    private Activity currentActivity;
    private ViewGroup viewGroup;
    private View mView;
    private ImageView viewIcon;
    private ImageView viewLargeImage;
    private TextView closeBtn;
    private FrameLayout videoContainer;
    private ViewGroup mDownloadLayout;
    private ViewGroup mAdContent;
    private TextView mCTAView;
    private ViewGroup mAdViewContainer;
    private FrameLayout adContainer;
    private MMAdFeed mmAdFeed;

    /**
     * Static show gate. initNativeInterstitial sets it to false as soon as a show passes it, and
     * only the interval timer sets it back to true.
     */
    private static boolean isCanShow = true;

    private NativeInterstitial() {
    }

    private boolean isRefresh = true;
    private Timer t = new Timer(true);

    private void print(String text) {
        Util.print("原始插屏广告" + text);
    }

    public static NativeInterstitial getInstance() {
        if (instance == null) {
            instance = new NativeInterstitial();
        }
        return instance;
    }

    /**
     * Uses Unity's current activity as the host for the overlay.
     */
    public void ShowAd() {

        initNativeInterstitial(UnityPlayer.currentActivity);
    }


    public void initNativeInterstitial(Activity activity) {
        // Both conditions must pass. If native ads are shielded, or the interval since the last
        // show has not elapsed, the call only logs and nothing is requested.
        if (!Util.isShieldNative&&isCanShow) {
            // Closed at once, so a second call before the overlay is built is held back too.
            isCanShow=false;
            _activity = activity;
            Init(_activity);
        } else {
            print("屏蔽广告，或者没有到时间间隔");
        }
    }

    private void Init(Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new feed object is built for every show, and onCreate is called before the
                // load in requestAd.
                mmAdFeed = new MMAdFeed(_activity, Util.interstitialTemplateID);
                // Destory runs next while mView still refers to the previous overlay.
                // Activity.runOnUiThread runs its action at once when already on the UI thread, so
                // the old view is removed before mView is reassigned.
                mmAdFeed.onCreate();
                //清理以前容器
                Destory();
                //替换成新容器
                //注意点 ： 填充自己的XML UI 单独层级UI
                mView = _activity.getLayoutInflater().inflate(R.layout.native_interstitial_view, null);

                // MATCH_PARENT params on the decor view make the overlay cover the whole window
                // above the Unity content.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER;

                ((ViewGroup) _activity.getWindow().getDecorView()).addView(mView, flp);


                mDownloadLayout = mView.findViewById(R.id.view_ad_download_layout);
                // The download section of the layout is always hidden for this ad.
                mDownloadLayout.setVisibility(View.GONE);

                mAdContent = mView.findViewById(R.id.view_ad_view);
                mCTAView = mView.findViewById(R.id.view_ad_cta);
                mAdViewContainer = mView.findViewById(R.id.view_ad_container);

                //初始化关闭按钮数据
                closeBtn = mView.findViewById(R.id.closeBtn);
                // Hidden at first so the close button cannot be tapped during the first 2 seconds.
                closeBtn.setVisibility(View.INVISIBLE);
                // Closing removes the overlay and releases the ad, then restores the banner hidden
                // by onAdShown.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        print("关闭按钮");

                        Destory();
                        ShowBanner();

                    }
                });
                viewIcon = mView.findViewById(R.id.view_icon);
                viewLargeImage = mView.findViewById(R.id.view_large_image);
                videoContainer = mView.findViewById(R.id.view_video_container);


                //开启计时器 2s后显示关闭按钮
                CountDownTimer _time = new CountDownTimer(2000, 2000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        //2秒后显示关闭按钮
                        closeBtn.setVisibility(View.VISIBLE);
                        // With native_close_switch on, the button becomes visible but stays
                        // unclickable and unfocusable, so tapping it does nothing.
                        if (Util.native_close_switch) {
                            closeBtn.setFocusable(false);
                            closeBtn.setClickable(false);
                        }
                    }
                };
                _time.start();


                //开启间隔计时器 到时后允许下次展示
                CountDownTimer _timeInterval = new CountDownTimer(Util.native_interstitial_timeinterval * 1000, Util.native_interstitial_timeinterval * 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        isCanShow=true;
                        print("下次可以展示");

                    }
                };
                _timeInterval.start();
                // The request comes last because renderAd needs the views bound above.
                requestAd(_activity);
            }
        });


    }

    //请求插屏广告
    private void requestAd(Activity _activity) {
        MMAdConfig adConfig = new MMAdConfig();
        // 重要信息，请正确填写
        adConfig.supportDeeplink = true;
        // Requests one ad with 240x240 images.
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        adConfig.adCount = 1;
        adConfig.setFeedActivity(_activity);
        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // A null or empty list is stored as error -100 and nothing is rendered.
                if (ads == null || ads.size() == 0) {
                    mAdError.setValue(new MMAdError(-100));
                    return;
                }
                print("请求成功");
                // Only the first ad is used, matching adCount = 1.
                MMFeedAd ad = ads.get(0);
                mAd.setValue(ad);
                // updateContent only logs the ad's fields; the views are filled by renderAd.
                updateContent(ad);


                renderAd(ad, _activity);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                print("请求失败" + error.toString());
                mAdError.setValue(error);
                // A failed load removes the overlay. The gate stays closed until the interval
                // timer ends.
                Destory();
            }
        });
    }

    /**
     * Builds a log entry from the ad. Image URLs are joined with a newline after each one, so two
     * images give "a\nb\n".
     */
    private void updateContent(MMFeedAd ad) {

        StringBuilder sb = new StringBuilder();

        for (MMAdImage imageItem : ad.getImageList()) {
            sb.append(imageItem.getUrl() + "\n");
        }
        String imgUrls = sb.toString();

        String title = ad.getTitle();
        String descript = ad.getDescription();
        String logoTxt = ad.getBrand();
        String cta = ad.getCTAText();
        String iconUrl = ad.getIcon() != null ? ad.getIcon().getUrl() : null;
        String patternType = ad.getPatternType() + " ";
        int interactionType = ad.getInteractionType();

        print(
                "广告标题:" + title + "\n"
                        + "广告描述:" + descript + "\n"
                        + "广告主图:" + imgUrls
                        + "广告标识:" + logoTxt + "\n"
                        + "操作按钮文案:" + cta + "\n"
                        + "广告图标:" + iconUrl + "\n"
                        + "广告类别:" + patternType + (getAdStyleName(ad.getPatternType())) + "\n"
                        + "广告类型:" + getInteractType(interactionType) + "\n"
        );
    }

    /**
     * Joins every image URL with a trailing newline, the same way as updateContent.
     */
    private String getImageUrl(MMFeedAd ad) {
        StringBuilder sb = new StringBuilder();

        for (MMAdImage imageItem : ad.getImageList()) {
            sb.append(imageItem.getUrl() + "\n");
        }
        return sb.toString();
    }

    /**
     * Sets the two mask images clickable or not. Android clickable views consume the touches they
     * receive, so true lets the masks take taps and false lets taps pass through.
     */
    private void ClickView(Boolean isClick) {
        //下半部分
        ImageView imageClick = mView.findViewById(R.id.mask_down);
        imageClick.setClickable(isClick);
        imageClick.setFocusable(isClick);

        //上半部分
        ImageView imageClick2 = mView.findViewById(R.id.mask_up);
        ViewGroup.LayoutParams lp = imageClick2.getLayoutParams();
        // The upper mask height is one third of the screen height, so a 1920 px screen gives 640.
        lp.height = Util.getScreenHeight(_activity) / 3 ;
        imageClick2.setLayoutParams(lp);
        imageClick2.setClickable(isClick);
        imageClick2.setFocusable(isClick);
    }


    private void renderAd(final MMFeedAd ad, final Activity _activity) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mAdContent);
        // With the full-screen-click switch on, the masks do not take taps.
        if (Util.native_ClickFullScreen_switch) {
            ClickView(false);
        } else {
            ClickView(true);
        }


        List<View> ctaViews = new ArrayList<>();
        ctaViews.add(mCTAView);
        // Zero-size layout params are what is passed to registerView for this ad.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);

        // Registers mAdContent as the click area and mCTAView as the CTA view with the SDK. The
        // listener hides the banner once the ad is reported shown.
        ad.registerView(_activity, mAdViewContainer, mAdContent, clickViews, ctaViews, layoutParams, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd ad) {
                print("显示");

                // 插屏显示时关闭Banner
                CloseBanner();

            }

            @Override
            public void onAdClicked(MMFeedAd ad) {

            }

            @Override
            public void onAdError(MMFeedAd ad, MMAdError error) {
                print("加载错误：" + error.toString());

            }
        }, null);


        // 标题、描述、Logo、CTA文本

        TextView viewTitle = mView.findViewById(R.id.view_title);
        viewTitle.setText(ad.getTitle());

        TextView viewDesc = mView.findViewById(R.id.view_desc);
        viewDesc.setText(ad.getDescription());

        ImageView viewLogo = mView.findViewById(R.id.view_ad_logo);

        // Uses the SDK's logo bitmap when there is one; otherwise the logo view is cleared.
        if (ad.getAdLogo() != null) {
            print("Logo显示:" + ad.getAdLogo().toString());
            viewLogo.setImageBitmap(ad.getAdLogo());
        } else {
            print("Logo:为空");
            viewLogo.setImageBitmap(null);
        }


        // The CTA text is replaced only when the ad supplies one, otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(ad.getCTAText())) {
            print("CTA文本：" + ad.getCTAText());
            mCTAView.setText(ad.getCTAText());
        }


        // Pattern 1 is drawn as a large image, 2 as a small image, 5 as video, and 3 or 4 as a
        // combined set. Any other value is only logged.
        switch (ad.getPatternType()) {
            case 1:
                // 大图
                if (ad.getImageList().size() > 0) {
                    print("显示大图");
                    //加载大图片
                    Glide.with(_activity).load(ad.getImageList().get(0).getUrl()).into(viewLargeImage);
                    viewLargeImage.setVisibility(View.VISIBLE);
                    viewIcon.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    setCompsImgVisibility(View.GONE);
                } else {
                    print("大图片url为空");
                }
                break;
            case 2:
                // 小图
                if (ad.getIcon() != null) {
                    print("显示小图标");
                    Glide.with(_activity).load(ad.getIcon().getUrl()).into(viewIcon);
                } else if (ad.getImageList().size() > 0) {
                    print("显示小图片");
                    //加载小图片
                    Glide.with(_activity).load(ad.getImageList().get(0).getUrl()).into(viewIcon);
                    viewIcon.setVisibility(View.VISIBLE);
                    viewLargeImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    setCompsImgVisibility(View.GONE);
                } else {
                    print("小图片url为空");
                }


                break;
            case 5:
                // 视频
                print("显示视频");
                //加载视频
                videoContainer.setVisibility(View.VISIBLE);
                viewLargeImage.setVisibility(View.GONE);
                viewIcon.setVisibility(View.GONE);
                setCompsImgVisibility(View.GONE);
                // The container starts empty because mView is freshly inflated on every show, so
                // it holds only this ad's video view.
                View video = ad.getVideoView(_activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                videoContainer.addView(video, lp);
                break;
            case 3:
            case 4:
                // 组合图
                viewIcon.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                viewLargeImage.setVisibility(View.GONE);


                if (ad.getIcon() != null) {
                    print("显示组合图");
                    Glide.with(_activity).load(ad.getIcon().getUrl()).into(viewIcon);
                }


                // Loads at most three images into composImg1 to composImg3, skipping null entries.
                // With num = 2 only the first two are filled, but all three are made visible.
                int num = ad.getImageList().size();
                if (num > 0) {
                    if (ad.getImageList().get(0) != null) {
                        print("组合图不为空");
                        Glide.with(_activity).load(ad.getImageList().get(0).getUrl()).into((ImageView) mView.findViewById(R.id.composImg1));
                    }
                    if (num > 1) {
                        if (ad.getImageList().get(1) != null) {
                            print("显示组合图列表");
                            Glide.with(_activity).load(ad.getImageList().get(1).getUrl()).into((ImageView) mView.findViewById(R.id.composImg2));
                        }
                        if (num > 2) {
                            if (ad.getImageList().get(2) != null) {
                                print("显示组合图列表2");
                                Glide.with(_activity).load(ad.getImageList().get(2).getUrl()).into((ImageView) mView.findViewById(R.id.composImg3));
                            }
                        }
                    }
                    setCompsImgVisibility(View.VISIBLE);
                }

                break;
            default:
                print("主内容没有显示");
                print("主内容未知：" + ad.getPatternType());
                break;

        }

    }

    /**
     * Applies one visibility to all three combined-image slots.
     */
    private void setCompsImgVisibility(int visibility) {
        mView.findViewById(R.id.composImg1).setVisibility(visibility);
        mView.findViewById(R.id.composImg2).setVisibility(visibility);
        mView.findViewById(R.id.composImg3).setVisibility(visibility);
    }

    /**
     * Releases the ad held in mAd, then removes mView from the decor view on the UI thread. A
     * failed removal is only logged.
     */
    public void Destory() {
        MMFeedAd ad = mAd.getValue();

        if (ad != null) {
            ad.destroy();
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((ViewGroup) _activity.getWindow().getDecorView()).removeView(mView);
                } catch (Exception e) {

                    print("mView为空");
                }
            }
        });
    }


    /**
     * Tells the Unity object MiProxy to close its banner, then stops banner refreshes and destroys
     * the native banner while the overlay is up.
     */
    private void CloseBanner() {
        UnityPlayer.UnitySendMessage("MiProxy", "CloseBanner", "");
        // 设置banner不可刷新
        NativeBanner.getInstance().isRefresh = false;
        NativeBanner.getInstance().Destory();

    }

    /**
     * The reverse of CloseBanner: it re-enables banner refresh and shows the native banner again
     * on the current activity.
     */
    private void ShowBanner() {
        UnityPlayer.UnitySendMessage("MiProxy", "ShowBanner","");
        // 设置banner可刷新
        NativeBanner.getInstance().isRefresh = true;
        NativeBanner.getInstance().SHowSplash(_activity);
    }

    /**
     * Only patterns 1 to 4 have labels here, so the video pattern 5 and any other value log the
     * default label.
     */
    private String getAdStyleName(int patternType) {
        String patternName = "未知";
        switch (patternType) {
            case 1:
                patternName = "大图";
                break;
            case 2:
                patternName = "小图";
                break;
            case 3:
            case 4:
                patternName = "组图";
                break;
        }
        return patternName;
    }


    /**
     * Maps the SDK interaction type to a log label; 0 and any unlisted value both give "unknown".
     */
    private String getInteractType(int interactionType) {
        String interactTypeName = "unknown";
        switch (interactionType) {
            case 1:
                interactTypeName = "download";//下载型
                break;
            case 2:
                interactTypeName = "webpage";//浏览型
                break;
            case 3:
                interactTypeName = "deeplink"; // DeepLink跳转型
                break;
            case 4:
                interactTypeName = "makecall"; // 拨打电话
                break;
            case 0:
                interactTypeName = "unknown"; // 其他类型
                break;
        }
        return interactTypeName;
    }

}
