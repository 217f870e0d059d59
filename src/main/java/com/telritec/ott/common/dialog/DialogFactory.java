package com.telritec.ott.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.utils.DisplayUtil;
import com.telritec.ott.pad.R;

/**
 * Builds message dialogs on the AvitDialog frame: a title, a message and a button in the button
 * panel, whose clicks go to a DialogListener.
 */
public class DialogFactory {

    private static DialogFactory mInstance;

    private Context mContext;
    private int mButtonTextSize;
    private int mButtonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mButtonHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static DialogFactory getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DialogFactory();
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /** Text size, width and height of the buttons, in pixels. */
    public void setButtonStyle(int textSize, int width, int height) {
        mButtonTextSize = textSize;
        mButtonWidth = width;
        mButtonHeight = height;
    }

    /**
     * @param buttonText the button's text, also handed to the listener as the code of the click
     */
    public Dialog getDialog(String title, String msg, final DialogListener listener, final String buttonText) {
        final AvitDialog dialog = new AvitDialog(mContext);
        dialog.setTitle(title);
        // Built in the dialog's light theme, as the frame is.
        Context context = dialog.getContext();
        TextView message = new TextView(context);
        message.setTextAppearance(context, R.style.dlgCntTextStyle);
        int padding = DisplayUtil.dip2px(context, 16);
        message.setPadding(padding, padding, padding, padding);
        message.setText(msg);
        dialog.setContentView(message);

        ViewGroup buttonsPanel = (ViewGroup) dialog.findViewById(R.id.buttonsPanel);
        Button button = new Button(context);
        button.setText(buttonText);
        if (mButtonTextSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonTextSize);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(dialog, v, buttonText);
            }
        });
        buttonsPanel.addView(button, new LinearLayout.LayoutParams(mButtonWidth, mButtonHeight));
        buttonsPanel.setVisibility(View.VISIBLE);

        listener.onCreate((ViewGroup) dialog.findViewById(R.id.layoutContent),
                (ViewGroup) dialog.findViewById(R.id.dialogContext));
        return dialog;
    }

    public interface DialogListener {
        /** Called once the dialog is built, with its root view and its content view. */
        void onCreate(ViewGroup rootView, ViewGroup dialogContext);

        void onButtonClick(Dialog dialog, View view, String code);
    }
}
