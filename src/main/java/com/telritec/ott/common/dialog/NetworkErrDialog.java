package com.telritec.ott.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telritec.ott.pad.R;

/**
 * Tells the user that the server could not be reached (dialog_no_net_layout). Requests that fail
 * together on one screen show it once.
 */
public class NetworkErrDialog extends Dialog {

    private static NetworkErrDialog mShowing;

    private Context mContext;

    public NetworkErrDialog(Context context) {
        super(context, R.style.dialog_default_style);
        mContext = context;
        setContentView(R.layout.dialog_no_net_layout);
        findViewById(R.id.net_error_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void showNetworkErrDialog(Context context) {
        if (mShowing != null && mShowing.mContext == context && mShowing.isShowing()) {
            return;
        }
        mShowing = new NetworkErrDialog(context);
        mShowing.show();
    }
}
