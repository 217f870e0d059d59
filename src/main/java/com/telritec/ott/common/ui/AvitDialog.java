package com.telritec.ott.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.ott.pad.R;

/**
 * The app's dialog frame (dialoag_rootview_default): a title bar with a back button on its left,
 * and the content below it. The back button cancels the dialog unless a listener is set;
 * setLeftButtonListener(null) hides it. The iOS-style dialogs use the same frame code on their
 * own layouts.
 */
public class AvitDialog extends android.app.Dialog {

    protected String LOG_TAG = getClass().getSimpleName();

    private ViewGroup mDialogContext;

    public AvitDialog(Context context) {
        this(context, R.style.dialog_default_style, R.layout.dialoag_rootview_default);
    }

    public AvitDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Builds the dialog on a frame layout that has a title, a dialogContext for the content and,
     * optionally, the button1 (left) and button2 (right) buttons, which cancel by default.
     */
    protected AvitDialog(Context context, int theme, int frameLayoutResID) {
        super(context, theme);
        super.setContentView(frameLayoutResID);
        mDialogContext = (ViewGroup) findViewById(R.id.dialogContext);
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        for (int id : new int[] { R.id.button1, R.id.button2 }) {
            if (findViewById(id) != null) {
                findViewById(id).setOnClickListener(cancel);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        mDialogContext.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, mDialogContext);
    }

    @Override
    public void setContentView(View view) {
        mDialogContext.removeAllViews();
        mDialogContext.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mDialogContext.removeAllViews();
        mDialogContext.addView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        View button = findViewById(R.id.button1);
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
