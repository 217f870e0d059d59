package com.telritec.ott.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.telritec.ott.pad.R;

/**
 * A spinner with a "please wait" line (waiting_dlg_layout), shown while a request runs.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Activity activity) {
        super(activity, R.style.WaitingDialogStyle);
        setContentView(R.layout.waiting_dlg_layout);
        setCanceledOnTouchOutside(false);
    }

    /** Sets the colour resource behind the spinner. */
    public void setBackground(int colorRes) {
        findViewById(R.id.layoutContent).setBackgroundResource(colorRes);
    }

    public void hideMessage(boolean hide) {
        findViewById(R.id.textView).setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
