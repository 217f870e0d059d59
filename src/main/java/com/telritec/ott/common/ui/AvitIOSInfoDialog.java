package com.telritec.ott.common.ui;

import android.content.Context;

import com.telritec.ott.pad.R;

/**
 * iOS-style information box (dlg_layout_ios_info): a centred title over the content, which
 * carries its own buttons.
 */
public class AvitIOSInfoDialog extends AvitDialog {

    public AvitIOSInfoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialog_default_style, R.layout.dlg_layout_ios_info);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
}
