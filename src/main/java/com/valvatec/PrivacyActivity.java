/*
 * Gates app launch on a one-time privacy consent stored as the int "hasShow_pri" in the "Par_Data"
 * preferences. onCreate initializes Util, then reads that int: any value above zero goes straight
 * to MainActivity, otherwise a PrivacyDialog is shown whose tips text carries a highlighted,
 * clickable keyword that opens the full privacy text. Accepting dismisses the dialog, starts the
 * delayed jump to MainActivity and writes the flag as 1 so later launches skip the dialog;
 * quitting only finishes this activity. The jump polls Util.isInit every 100 ms and only leaves
 * once it is true.
 */
package com.valvatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdafen.MainActivity;
import com.unity3d.player.Util;
import com.utility.cfg;
import com.vd.oilman.mi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 隐私协议的说明
 *
 */

public class PrivacyActivity extends Activity {
    PrivacyDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.getInstance().Init(this);
        // Zero, the default when the key was never written, means consent has not been given yet.
        if(getStoreInfo()>0)//是否是第一个启动应用，如果是显示用户协议
            jumpToSplashAdShowActivit();// 这里采用的是跳转到广告activity的方式
        else
            showPrivacy();


    }
    private int getStoreInfo() {
        // 存到本地特定路径
        SharedPreferences sharedPreferences = getSharedPreferences("Par_Data",
                Context.MODE_PRIVATE);

        // Returns 0 when the key is absent, so a fresh install always reaches showPrivacy.
        return sharedPreferences.getInt("hasShow_pri", 0);
    }

    /**
     * Each call creates a new Timer and schedules one check 100 ms later on that Timer's thread,
     * which first cancels that Timer so its thread ends; while Util.isInit is false the task calls
     * this method again, so the check repeats about every 100 ms until init finishes, then
     * MainActivity starts and this activity finishes.
     */
    public void jumpToSplashAdShowActivit() {
        //延迟100毫秒再启动跳转,保证Util已经初始化完毕
        Timer timer = new Timer();
        Intent intent = new Intent(PrivacyActivity.this, MainActivity.class);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                //这里写Util初始完毕的Flag，保证Util功能可调用，发现初始化完毕即可跳转
                if (Util.isInit) {
                    startActivity(intent);
                    finish();
                } else {
                    jumpToSplashAdShowActivit();
                }
            }
        }, 100);
    }

    //    自定义对话框
    private void showPrivacy() {

        PrivacyDialog dialog = new PrivacyDialog(PrivacyActivity.this);
        TextView dialog_content = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_quit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        //提示消息
        getResources().getString(com.umeng.umzid.R.string.app_name);
        String tips = getResources().getString(R.string.privacy_tips);
        dialog_content.setText(tips);
        //可点击的文字
        final String key1 = getResources().getString(R.string.privacy_tips_key1);
        // The styled range starts at the first occurrence of key1 in tips; e.g. key1 at index 10
        // with length 6 covers characters 10 to 15.
        int start1 = tips.indexOf(key1);
        SpannableString spannableString = new SpannableString(tips);
        //设置部分文字点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
//                点击后的触发事件
                showPrivacyText();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Colour, an 18 dp size and the click handler all share the same range, so the keyword
        // looks and acts as one link.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan1, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //配置给TextView
        dialog_content.setHighlightColor(Color.TRANSPARENT);
        //设置可点击文字的移动方法
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the plain text set earlier with the styled copy; the span only receives taps
        // because of the LinkMovementMethod set above, and the transparent highlight hides the
        // press background.
        dialog_content.setText(spannableString);


        //修改对话框的宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 80% of the display width; e.g. a 1080 px wide display gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        //设置按钮点击事件
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                jumpToSplashAdShowActivit();
                // saveStoreInfo runs in this same click handler, so the flag is written before the
                // delayed jump can run at least 100 ms later.
                saveStoreInfo();
            }
        });
    }

    private void saveStoreInfo() {
        // 存到本地特定路径
        SharedPreferences sharedPreferences = getSharedPreferences("Par_Data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("hasShow_pri", 1);
        // commit writes synchronously, so the flag is stored before the click handler returns.
        editor.commit();
    }

    /**
     * Returns the asset's text, or null when opening the asset throws.
     */
    public String initAssets(String filename) {
        String text = null;
        try {
            // Read the asset as utf-8 text
            InputStream input = getAssets().open(filename);
            text = getString(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 把输入流按UTF-8读成文本
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Every line, the last included, gets a trailing newline, so "a\r\nb" comes back as
            // "a\nb\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Shows the privacy title and text from cfg in an AlertDialog sized to the full display, with
     * a transparent window background so only the inflated layout's own background is visible.
     */
    public void showPrivacyText() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_privacy_show, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(cfg.privacyTitle());
        TextView contentView = view.findViewById(R.id.tv_content);
        contentView.setText(cfg.privacyText);
        // Window attributes are changed after show(), once the dialog window exists.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = metrics.widthPixels; //设置宽
        layoutParams.height = metrics.heightPixels; //设置长
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
