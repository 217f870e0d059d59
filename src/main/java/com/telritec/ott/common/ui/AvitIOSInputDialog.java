package com.telritec.ott.common.ui;

import android.content.Context;
import android.view.View;

import com.telritec.ott.pad.R;

/**
 * iOS-style input dialog (dlg_layout_ios_input): a title bar with Cancel on the left and Done on
 * the right, over the input content.
 */
public class AvitIOSInputDialog extends AvitDialog {

    public AvitIOSInputDialog(Context context) {
        super(context, R.style.dialog_default_style, R.layout.dlg_layout_ios_input);
    }

    public AvitIOSInputDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Gives the Done button its action; null hides it.
     *
     * @return the Done button
     */
    public View setRightButtonListener(View.OnClickListener listener) {
        View button = findViewById(R.id.button2);
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }

    public void setSize(int width, int height) {
        getWindow().setLayout(width, height);
    }
}
