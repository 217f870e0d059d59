/*
 * Self-contained: the constructor inflates the layout and wires OK to dismiss, so a caller only
 * creates and shows it.
 */
package com.telritec.ott.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.telritec.ott.pad.R;

/**
 * The EPG's notice that the server could not be reached (network_dialog_layout).
 */
public class EPGNetworkErrDialog extends Dialog {

    public EPGNetworkErrDialog(Activity activity) {
        super(activity, R.style.dialog_default_style);
        setContentView(R.layout.network_dialog_layout);
        findViewById(R.id.network_err_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
