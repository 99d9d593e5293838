/*
 * Shows a template ad through the Xiaomi mediation SDK inside a bottom-anchored container that it
 * adds once to Unity's activity. OnTemplateShow either shows a loaded ad or records willShow and
 * runs InitTemplate on the UI thread. InitTemplate creates the container on the first call, builds
 * a new MMAdTemplate, makes the container visible and calls requestAd. The load listener stores
 * the first returned ad and shows it if a show is waiting. Clicks and dismissals set
 * MainProxy.isCanShowTemplate to false for 30 seconds, and events reach Unity as "_Native…"
 * messages to "MiProxy".
 */
package com.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.ixdafen.MainProxy;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TemplateActivity {
    private static final String TAG = "TemplateActivity";
    static TemplateActivity Instance;
    /**
     * Null until InitTemplate runs; requestAd uses it, so InitTemplate must come first.
     */
    private MMAdTemplate mAdTemplate;
    private MutableLiveData<MMTemplateAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * Container that the SDK renders the ad into. It is public and can be replaced through
     * setContainer, and requestAd pads it and passes it to the SDK.
     */
    public ViewGroup mContainer;

    private int AD_PADDING_SIZE_BIG = 0;
    private int AD_PADDING_SIZE_MIDDLE = 50;
    private int AD_PADDING_SIZE_SMALL = 100;

    /**
     * Maps a size index to a padding value: 0 gives 0, 1 gives 50, 2 gives 100.
     */
    private List<Integer> adSizeList = Arrays.asList(AD_PADDING_SIZE_BIG, AD_PADDING_SIZE_MIDDLE, AD_PADDING_SIZE_SMALL);

    /**
     * Holds the padding chosen through setAdSize; requestAd applies fixed padding instead.
     */
    private int mSize = 0;
    /**
     * Ensures the container is added to the activity only once, however many times InitTemplate
     * runs.
     */
    private boolean isInit = false;
    /**
     * True from a successful load until Show consumes the ad; willShow holds a show that was asked
     * for before the load finished.
     */
    private boolean isLoad = false;
    private boolean willShow = false;

    /**
     * Lazy singleton without locking.
     */
    public static TemplateActivity GetInstance() {
        if (Instance == null) {
            Instance = new TemplateActivity();
        }
        return Instance;
    }

    public MutableLiveData<MMTemplateAd> getAd() {
        return mAd;
    }

    public MutableLiveData<MMAdError> getAdError() {
        return mAdError;
    }



    public void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Adds a view and creates a new MMAdTemplate on every call, so it must run on the UI thread;
     * OnTemplateShow posts it there.
     */
    public void InitTemplate() {
        if (isInit == false) {
            // Bottom-aligned container for the template ad
            ViewGroup container = new FrameLayout(getCurrentActivity());
            // Full width and content height, pinned to the bottom of the activity's content area.
            FrameLayout.LayoutParams adContainerFrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerFrameLayoutParams.gravity = Gravity.BOTTOM;
            getCurrentActivity().addContentView(container, adContainerFrameLayoutParams);

            mContainer = container;
            isInit = true;
            Log.e("mimo template", "layout" + container);
        }
        Log.e("mimo template", "inittemplate");
        // A new MMAdTemplate, built from the application context, replaces the previous one on
        // every call.
        mAdTemplate = new MMAdTemplate(getCurrentActivity().getApplication(), "YOUR_TEMPLATE_AD_ID");
        mAdTemplate.onCreate();
        // Shown again only when it is not already visible.
        if (mContainer != null && mContainer.getVisibility() != View.VISIBLE) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContainer.setVisibility(View.VISIBLE);
                    Log.e("MIMO", "UIShowInitTemplate");
                }
            });

        }
        requestAd();
    }

    /**
     * For example, setAdSize(2) stores 100. An index outside 0 to 2 throws
     * IndexOutOfBoundsException from the list.
     */
    public void setAdSize(int size) {
        mSize = adSizeList.get(size);
    }

    /**
     * Shows a ready ad, or queues the show and runs InitTemplate; both run on the UI thread
     * because they create views.
     */
    public void OnTemplateShow() {
        if (isLoad) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Show();
                }
            });
        } else {
            willShow = true;
            Log.e("mimo template", "OnTemplateShow");
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("mimo template", "ui run");
                    InitTemplate();
                    Log.e("mimo template", "ui run end");
                }
            });
        }
    }

    private void Show() {
        // Cleared first so the stored ad is shown once; the next show needs a new load.
        isLoad = false;
        // showAd takes the interaction listener directly. Its onAdLoaded sends "_NativeLoad" after
        // the ad is rendered, while "_NativeFilled" is sent earlier, on load.
        mAd.getValue().showAd(new MMTemplateAd.TemplateAdInteractionListener() {

            @Override
            public void onAdLoaded() {
                Log.e("mimo Template", "onAdLoaded");
                SendMessageToUnity("_NativeLoad", "");
            }

            @Override
            public void onAdRenderFailed() {
                Log.e("mimo Template", "onAdRenderFailed");
            }

            @Override
            public void onError(MMAdError e) {
                // Render or display errors are only logged, with their code and message; Unity is
                // not told.
                MLog.e("mimo Template", "code = " + e.errorCode + "msg = " + e.errorMessage);
            }

            @Override
            public void onAdShow() {
                SendMessageToUnity("_NativeShow", "");
                Log.e("mimo Template", "onAdShow");
            }

            @Override
            public void onAdClicked() {
                // Block showing for a 30 second cooldown
                MainProxy.getInstance().isCanShowTemplate = false;
                Timer timer = new Timer();
                TimerTask timerTak = new TimerTask() {
                    @Override
                    public void run() {
                        Log.e("mimo Template", "timerend");
                        MainProxy.getInstance().isCanShowTemplate = true;
                        // The task cancels its own Timer so the background thread ends after the
                        // single run.
                        timer.cancel();
                    }
                };
                Log.e("mimo Template", "TimerStart");
                timer.schedule(timerTak, 30000);
                SendMessageToUnity("_NativeClick", "");
                Log.e("mimo Template", "onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                // Block showing for a 30 second cooldown
                MainProxy.getInstance().isCanShowTemplate = false;
                Timer timer = new Timer();
                TimerTask timerTak = new TimerTask() {
                    @Override
                    public void run() {
                        Log.e("mimo Template", "timerend");
                        MainProxy.getInstance().isCanShowTemplate = true;
                        // Same cooldown as a click: the flag comes back after 30000 ms, and
                        // "_NativeClose" is sent right away.
                        timer.cancel();
                    }
                };
                Log.e("mimo Template", "TimerStart");
                timer.schedule(timerTak, 30000);
                SendMessageToUnity("_NativeClose", "");
                Log.e("mimo Template", "onAdDismissed");
            }

        });
    }

    public void requestAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        // Fixed padding of 100 on the left and right and 150 at the bottom is applied on every
        // request. mContainer must be non-null, which InitTemplate ensures.
        mContainer.setPadding(100, 0, 100, 150);
        adConfig.setTemplateContainer(mContainer);
        mAdTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                // Only the first ad in the returned list is used.
                if (list != null && list.size() > 0) {

                    SendMessageToUnity("_NativeFilled", "");
                    mAd.setValue(list.get(0));
                    isLoad = true;
                    if (willShow) {
                        Show();
                        willShow = false;
                    }
                } else {
                    // A null or empty list is stored as error -100. isLoad stays false, so the next
                    // show loads again.
                    mAdError.setValue(new MMAdError(-100));
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                // Load errors are only stored, and willShow stays set for a later successful load.
                mAdError.setValue(mmAdError);
            }

        });

    }

    public void CloseTemplate() {
        // Hides the container; InitTemplate shows it again on the next show.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private static void SendMessageToUnity(String name, String msg) {
        // Events go to the Unity GameObject "MiProxy" as method names, with empty messages.
        UnityPlayer.UnitySendMessage("MiProxy", name, msg);
    }
}
