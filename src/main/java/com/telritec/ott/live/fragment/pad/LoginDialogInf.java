package com.telritec.ott.live.fragment.pad;

import android.content.DialogInterface;

/** Opens the main screen's login dialog; the listener runs when the dialog closes. */
public interface LoginDialogInf {

	void showLoginDialog(DialogInterface.OnCancelListener listener);
}
