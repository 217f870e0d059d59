package com.telritec.ott.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telritec.ott.pad.R;

/**
 * Asks whether to leave the app (quit_dialog_layout). The buttons go to the listener; without
 * one, OK closes the activity and ends the process, and No just closes the dialog.
 */
public class QuitDialog extends Dialog {

    public QuitDialog(final Context context, final OnClickListener listener) {
        super(context, R.style.dialog_default_style);
        setContentView(R.layout.quit_dialog_layout);
        findViewById(R.id.exit_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkCliek();
                    return;
                }
                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        findViewById(R.id.exit_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoCliek();
                } else {
                    dismiss();
                }
            }
        });
    }

    public interface OnClickListener {
        void onOkCliek();

        void onNoCliek();
    }
}
