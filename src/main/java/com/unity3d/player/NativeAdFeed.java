/*
 * Shows a self-rendered native feed ad from the Xiaomi mediation SDK as an overlay pinned to the
 * bottom of the activity's decor view, and swaps it with the banner ad. ShowAd hops to the UI
 * thread and calls initAdFeed, which creates the MMAdFeed, tears down any previous ad and overlay,
 * inflates and attaches a fresh layout, wires the close button and requests one ad. On load the ad
 * is stored in mAd, its fields are logged, and renderAd registers views with the SDK and fills in
 * images or video by pattern type. Showing the ad closes the banner; closing the ad destroys it
 * and shows the banner again. All state lives in one lazily created instance.
 */
package com.unity3d.player;

import android.app.Activity;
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

public class NativeAdFeed {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NativeAdFeed instance;
    /**
     * Current overlay layout; replaced on every initAdFeed and removed from the decor view by
     * Destory and by the close button.
     */
    private View mView;

    /**
     * Holds the last loaded ad so Destory can release it; LiveData setValue must be called on the
     * main thread.
     */
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    /**
     * Last load error, including the -100 error set when the SDK returns no ads.
     */
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    private MMAdFeed mmAdFeed;
    /**
     * Used by Destory and the close handler; initAdFeed sets it before its own Destory call, since
     * Destory reads it.
     */
    private Activity _activity;
    private ViewGroup mDownloadLayout;
    private TextView mCTAView;//自渲染 "查看详情"按钮
    private ViewGroup mAdContent;//自渲染 主内容
    private ViewGroup mAdViewContainer;//自渲染最外层容器
    private ImageView viewLargeImage;//自渲染 大图
    private ImageView viewIcon;//自渲染 小图
    private FrameLayout videoContainer;//自渲染 视频广告
    private TextView closeBtn;

    private NativeAdFeed() {

    }

    public static NativeAdFeed getInstance() {
        if (instance == null) {
            instance = new NativeAdFeed();
        }
        return instance;
    }

    private void print(String info) {
        Util.print("自渲染大图广告" + info);
    }

    /**
     * Runs initAdFeed on UnityPlayer.currentActivity's UI thread, since it adds views to that
     * activity's window.
     */
    public void ShowAd() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdFeed(UnityPlayer.currentActivity);
                print("调用广告开始显示");
            }
        });

    }

    public void initAdFeed(Activity activity) {
        // When native ads are switched off, nothing is created and any existing overlay is left as
        // it is.
        if (Util.isShieldNative) {
            print("屏蔽掉了");
            return;
        }
        _activity = activity;
        mmAdFeed = new MMAdFeed(activity, Util.bigPictureTemplateID);//获取MMAdFeed实例
        mmAdFeed.onCreate();

        // Called on the UI thread, the runOnUiThread inside Destory runs at once, so the previous
        // overlay is removed and the previous ad destroyed before mView is replaced below.
        Destory();
        //这里替换为自定义组装的View
        mView = activity.getLayoutInflater().inflate(R.layout.view_ad_list_item_ad, null);
        FrameLayout.LayoutParams fp= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        // Added straight to the decor view at full width and wrap-content height, anchored
        // bottom-centre, so it floats above the activity's content.
        contentView.addView(mView,fp);

        mDownloadLayout = mView.findViewById(R.id.view_ad_download_layout);
        // The download info area is always hidden in this layout.
        mDownloadLayout.setVisibility(View.GONE);

        mAdContent = mView.findViewById(R.id.view_ad_view);

        mCTAView = mView.findViewById(R.id.view_ad_cta);
        mAdViewContainer = mView.findViewById(R.id.view_ad_container);
        closeBtn = mView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print("关闭按钮");
                // Closing tears the ad down, removes the overlay and brings the banner back.
                Destory();
                ViewGroup contentView = (ViewGroup) _activity.getWindow().getDecorView();
                contentView.removeView(mView);
                ShowBanner();
            }
        });

        viewIcon = mView.findViewById(R.id.view_icon);
        viewLargeImage = mView.findViewById(R.id.view_large_image);
        videoContainer = mView.findViewById(R.id.view_video_container);
        // The request is made last so every view field is bound before the load callback renders
        // into them.
        requestAd(activity);

    }

    private void requestAd(Activity activity) {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        // Asks for a single ad with 240x240 images and deeplink support.
        adConfig.adCount = 1;

        adConfig.setFeedActivity(activity);

        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // A null or empty list is recorded as error -100 and nothing is rendered, so the
                // attached overlay stays without ad content.
                if (ads == null || ads.size() == 0) {
                    mAdError.setValue(new MMAdError(-100));
                    return;
                }
                print("请求成功");

                // Only the first ad is used, matching adCount = 1.
                MMFeedAd ad = ads.get(0);
                mAd.setValue(ad);
                updateContent(ad);//获取关键信息
                renderAd(ad,activity);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                print("请求失败"+error.toString());
                mAdError.setValue(error);

                 // On failure the overlay is removed through Destory; the banner is left as it
                 // was.
                 Destory();
            }
        });
    }

    /**
     * Only builds and logs a summary of the ad's fields; no view is changed here.
     */
    private void updateContent(MMFeedAd ad) {
        String title = ad.getTitle();//标题
        String desc = ad.getDescription();//描述
        String imgurl = getImageUrl(ad);//图片
        String adLable = ad.getBrand();//广告标识
        String cta = ad.getCTAText();//操作按钮文案
        String icon = ad.getIcon() != null ? ad.getIcon().getUrl() : null;//广告图标
        String stylename = ad.getPatternType() +" "+ getAdStyleName(ad.getPatternType());//样式类型
        String interType = getInteractType(ad.getInteractionType());//广告类型
        //此处可获取对应的数据 使用自定义组装View 测试时可注释print()
        String content = "广告标题:" + title + "\n"
                + "广告描述:" + desc + "\n"
                + "广告主图:" + imgurl
                + "广告标识:" + adLable+ "\n"
                + "操作按钮文案:" + cta + "\n"
                + "广告图标:" + icon + "\n"
                + "广告类别:" + stylename + "\n"
                + "广告类型:" + interType+ "\n";
        print(content);
    }
    /**
     * Joins every image URL with a newline after each; e.g. two images give "u1\nu2\n", and an
     * empty list gives "".
     */
    private String getImageUrl(MMFeedAd ad) {
        StringBuilder stringBuilder = new StringBuilder();
        for (MMAdImage imageurl : ad.getImageList()) {
            stringBuilder.append(imageurl.getUrl() + "\n");
        }
        return stringBuilder.toString();
    }
    /**
     * The mask_down view takes touches only when result is true, since clickable and focusable
     * views consume them.
     */
    private void ClickView(Boolean result){
        ImageView maskView=mView.findViewById(R.id.mask_down);
        maskView.setClickable(result);
        maskView.setFocusable(result);
    }

    private void renderAd(MMFeedAd ad, Activity activity) {
        //自渲染 这一部分是注册元素,调用SDK register 函数即可
        List<View> viewList= new ArrayList<>();
        viewList.add(mAdContent);
        // With native_touch_switch off the mask is made clickable and focusable; with it on the
        // mask lets touches through.
        if (!Util.native_touch_switch) {
            ClickView(true);
        } else {
            ClickView(false);
        }
        List<View> clickList= new ArrayList<>();
        clickList.add(mCTAView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0,0);

        // mAdContent is the registered view and mCTAView the click view; onAdShown closes the
        // banner so only one ad is on screen at a time.
        ad.registerView(activity, mAdViewContainer, mAdContent, viewList, clickList, layoutParams, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd ad) {
                print("显示");
                CloseBanner();
            }

            @Override
            public void onAdClicked(MMFeedAd ad) {
                print("点击");
            }

            @Override
            public void onAdError(MMFeedAd ad, MMAdError error) {
                print("加载错误：" + error.toString());
            }
        }, null);

        //自渲染 处理标题和描述的信息
        TextView title = mView.findViewById(R.id.view_title);
        title.setText(ad.getTitle());
        TextView desc = mView.findViewById(R.id.view_desc);
        desc.setText(ad.getDescription());

        ImageView viewAdLogo = mView.findViewById(R.id.view_ad_logo);
        if (ad.getAdLogo() != null) {
            print("Logo显示:"+ad.getAdLogo().toString());
            viewAdLogo.setImageBitmap(ad.getAdLogo());
        } else {
            print("Logo:为空");
            viewAdLogo.setImageBitmap(null);
        }

        //按钮 cta
        if (!TextUtils.isEmpty(ad.getCTAText())) {
            print("CTA文本："+ad.getCTAText());
            mCTAView.setText(ad.getCTAText());
        }
        //主内容：1 大图，2 小图，3/4 组图，5 视频
        switch (ad.getPatternType()) {
            case 1:
                if (ad.getImageList().size() > 0) {
                    print("显示大图");
                    Glide.with(activity).load(ad.getImageList().get(0).getUrl()).into(viewLargeImage);
                    viewLargeImage.setVisibility(View.VISIBLE);
                    viewIcon.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    setCompsImgVisibility(View.GONE);
                } else {
                    print("大图片url为空");
                }
                break;
            case 2:
                // When an icon exists it is loaded and the other views keep their layout
                // visibility; only the image-list path sets visibilities.
                if (ad.getIcon()!=null){
                    print("显示小图标");
                    Glide.with(activity).load(ad.getIcon().getUrl()).into(viewIcon);
                }
                else if (ad.getImageList().size() > 0) {
                    print("显示小图片");
                    Glide.with(activity).load(ad.getImageList().get(0).getUrl()).into(viewIcon);
                    viewIcon.setVisibility(View.VISIBLE);
                    viewLargeImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    setCompsImgVisibility(View.GONE);
                } else {
                    print("小图片url为空");
                }
                break;

            case 3:
            case 4:
                viewIcon.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                viewLargeImage.setVisibility(View.GONE);
                if (ad.getIcon()!=null)
                {
                    print("显示组合图");
                    Glide.with(activity).load(ad.getIcon().getUrl()).into(viewIcon);
                }
                // Up to three images fill composImg1, composImg2 and composImg3 in order and any
                // further images are ignored; with count 0 the composite views keep their layout
                // visibility.
                int count=ad.getImageList().size();
                if (count > 0) {
                    if (ad.getImageList().get(0)!=null){
                        print("组合图不为空");
                        ImageView composImg1 = mView.findViewById(R.id.composImg1);
                        Glide.with(activity).load(ad.getImageList().get(0).getUrl()).into(composImg1);
                    }
                    if (count > 1&&ad.getImageList().get(1)!=null)
                    {
                        print("显示组合图列表");
                        ImageView composImg2 = mView.findViewById(R.id.composImg2);
                        Glide.with(activity).load(ad.getImageList().get(1).getUrl()).into(composImg2);
                    }
                    if (count > 2&&ad.getImageList().get(2)!=null)
                    {
                        print("显示组合图列表2");
                        ImageView composImg3 = mView.findViewById(R.id.composImg3);
                        Glide.with(activity).load(ad.getImageList().get(2).getUrl()).into(composImg3);
                    }
                    setCompsImgVisibility(View.VISIBLE);
                }
                break;
            case 5:
                print("显示视频");
                videoContainer.setVisibility(View.VISIBLE);
                viewLargeImage.setVisibility(View.GONE);
                viewIcon.setVisibility(View.GONE);
                setCompsImgVisibility(View.GONE);
                // The SDK supplies the video view, which is added to fill videoContainer.
                View video = ad.getVideoView(activity);
                videoContainer.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            // Any other pattern type only logs its value and leaves the main content empty.
            default:
                print("主内容没有显示");
                print("主内容未知："+ad.getPatternType());
                break;
        }
    }

    private void setCompsImgVisibility(int visibility){
        mView.findViewById(R.id.composImg1).setVisibility(visibility);
        mView.findViewById(R.id.composImg2).setVisibility(visibility);
        mView.findViewById(R.id.composImg3).setVisibility(visibility);
    }
    /**
     * Destroys the ad held in mAd, then removes mView from the decor view on the UI thread; if the
     * removal throws, it is logged instead of propagating.
     */
    private void Destory() {
        MMFeedAd ad = mAd.getValue();
        if (ad != null) {
            ad.destroy();
            mAd.setValue(null);
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup contentView = (ViewGroup) _activity.getWindow().getDecorView();
                    contentView.removeView(mView);
                }
                catch(Exception e) {
                    print("mView为空");
                }

            }
        });
    }

    private void CloseBanner() {
        print("关闭banner广告");
        // Tells the Unity object MiProxy to run CloseBanner, then stops NativeBanner refreshing
        // and destroys it.
        UnityPlayer.UnitySendMessage("MiProxy","CloseBanner","");
        NativeBanner.getInstance().isRefresh = false;
        NativeBanner.getInstance().Destory();
    }

    private void ShowBanner() {
        print("显示banner广告");
        // Counterpart of CloseBanner: sends ShowBanner to MiProxy, turns refresh back on and calls
        // NativeBanner.SHowSplash with the stored activity.
        UnityPlayer.UnitySendMessage("MiProxy","ShowBanner","");
        NativeBanner.getInstance().isRefresh = true;
        NativeBanner.getInstance().SHowSplash(_activity);
    }
    /**
     * Maps the pattern type to a label for logging; 5 and any other value give 未知.
     */
    private String getAdStyleName(int patternType) {
        if (patternType == 1) {
            return "大图";
        } else if (patternType == 2) {
            return "小图";
        } else if (patternType == 4 || patternType == 3) {
            return "组图";
        }
        return "未知";
    }

    /**
     * Maps interaction types 1 to 4 to labels for logging; any other value gives unknown.
     */
    private String getInteractType(int interactType) {
        switch (interactType) {
            case 1:
                return "download";

            case 2:
                return "webpage";

            case 3:
                return "deeplink";

            case 4:
                return "makecall";

            default:
                return "unknown";
        }
    }
}
