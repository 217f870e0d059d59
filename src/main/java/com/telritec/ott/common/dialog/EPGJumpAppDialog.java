/*
 * Inflates its layout in the constructor, so every setter works from construction on by finding
 * its view in that layout. The buttons have no action of their own, not even dismiss, until the
 * caller sets their listeners. A cancel goes to the listener given at construction.
 */
package com.telritec.ott.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telritec.ott.pad.R;

/**
 * Asks whether to open (or download) another app (epg_dlg_jump_app_layout): a title, a text and
 * the caller's OK and No buttons.
 */
public class EPGJumpAppDialog extends Dialog {

    public EPGJumpAppDialog(Context context, OnCancelListener cancelListener) {
        super(context, R.style.dialog_default_style);
        setContentView(R.layout.epg_dlg_jump_app_layout);
        setOnCancelListener(cancelListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dlg_title)).setText(title);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.dlg_content)).setText(content);
    }

    public void setPositiveBtnOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.dlg_ok_btn).setOnClickListener(listener);
    }

    public void setNegativeBtnOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.dlg_no_btn).setOnClickListener(listener);
    }
}
