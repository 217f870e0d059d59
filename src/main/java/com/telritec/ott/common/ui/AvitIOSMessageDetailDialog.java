package com.telritec.ott.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telritec.ott.pad.R;

/**
 * iOS-style dialog that shows a message in full: the input dialog's frame (dlg_layout_ios_input)
 * with only a back button on the left of the title bar.
 */
public class AvitIOSMessageDetailDialog extends AvitDialog {

    public AvitIOSMessageDetailDialog(Context context) {
        this(context, R.style.dialog_default_style);
    }

    public AvitIOSMessageDetailDialog(Context context, int theme) {
        super(context, theme, R.layout.dlg_layout_ios_input);
        ((TextView) findViewById(R.id.button1)).setText(R.string.back);
        findViewById(R.id.button2).setVisibility(View.GONE);
    }
}
