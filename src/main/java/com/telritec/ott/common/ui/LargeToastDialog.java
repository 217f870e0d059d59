package com.telritec.ott.common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A message box that closes by itself after the toast duration. It is shown as a LargeToast, so
 * it needs no activity window and may be given the application context.
 */
public class LargeToastDialog {

    private Toast mToast;

    public LargeToastDialog(Context context, int resId, int duration) {
        this(context, context.getString(resId), duration);
    }

    public LargeToastDialog(Context context, String text, int duration) {
        mToast = LargeToast.makeText(context, text, duration);
    }

    public void show() {
        mToast.show();
    }
}
