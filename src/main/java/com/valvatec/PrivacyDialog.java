/*
 * The first-launch privacy dialog that PrivacyActivity builds: the tips text (tv_privacy_tips), a
 * quit button (btn_exit) and an enter button (btn_enter). It is left only through those buttons.
 */
package com.valvatec;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.vd.oilman.mi.R;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
