/*
 * Collects the old password, a new password and its confirmation, checks them locally, then asks
 * UserOperateProvider to change the password. The constructor sets the layout and calls iniWidget,
 * which binds the three fields and routes both the right-hand button and the confirm field's
 * keyboard action to modify. modify shows a toast and stops at the first failed check, and only
 * input that passes every check starts the provider request. loadDataCompleted treats null as a
 * network error, a MessageCode as text to show and anything else as a Boolean success flag, then
 * cancels the dialog.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

/**
 * @ClassName: PasswordModifyDialogIOS
 * @Description: 用户修改密码对话框
 * 
 */
public class PasswordModifyDialogIOS extends AvitIOSInputDialog {
	private EditText edt_old_password, edt_new_password, edt_new_password_again;
	/**
	 * Constructor context, used for the toasts and the network error dialog shown from modify and
	 * its completion callback.
	 */
	private Context mContext;

	public PasswordModifyDialogIOS(Context context) {
		super(context);
		mContext = context;
		setContentView(R.layout.dialog_user_midify_password_ios);
		setTitle(R.string.dialog_title_lmidify_password);
		// The layout must be set before iniWidget, because findViewById looks up the fields in it.
		iniWidget();
	}
	private void iniWidget() {
		edt_old_password = (EditText) findViewById(R.id.edt_midify_old_password);
		edt_new_password = (EditText) findViewById(R.id.edt_modify_new_password);
		edt_new_password_again = (EditText) findViewById(R.id.edt_modify_affirm_password);
		// setRightButtonListener returns the button view, which the keyboard handler below also
		// passes to modify.
		View dlgBtnDone = setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modify(v);
			}
		});
		edt_new_password_again.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Go, Send or a hardware Enter key on the confirm field submits like the
				// button; returning false leaves the event to the default editor handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					modify(dlgBtnDone);
				return false;
			}
		});
	}
	private void modify(View v){
		String old_password = edt_old_password.getText().toString();
		String new_password = edt_new_password.getText().toString();
		String new_password_again = edt_new_password_again.getText()
				.toString();

		// Checks run in this order and the first failure wins; e.g. old "secret1", new "abc12",
		// confirm "abc12" passes the empty check but stops at the six-character minimum, since
		// "abc12" has length 5.
		if ("".equals(old_password) || "".equals(new_password)
				|| "".equals(new_password_again)) {
			LargeToast
					.makeText(mContext, R.string.personal_tips_password_is_not_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (new_password.length() < 6) {
			LargeToast
					.makeText(
							mContext,
							R.string.personal_tips_password_length_than_six,
							Toast.LENGTH_SHORT).show();
			return;
		}
		// The 30-character cap covers the old and new values; the confirmation needs no separate
		// cap because it must equal the new password next.
		if (old_password.length() > 30 || new_password.length() > 30) {
			LargeToast.makeText(mContext,
					R.string.personal_tips_password_length_out,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!new_password.equals(new_password_again)) {
			LargeToast.makeText(mContext, R.string.personal_tips_password_same,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (old_password.equals(new_password)) {
			LargeToast.makeText(mContext,
					R.string.personal_tips_password_repeat, Toast.LENGTH_SHORT)
					.show();
			// Focus goes back to the new-password field so the user can type a different one.
			edt_new_password.requestFocus();
			return;
		}
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object result) {
				// In every branch the dialog is cancelled afterwards, so a network error or a
				// failed change also closes it.
				if (result == null) {
					NetworkErrDialog.showNetworkErrDialog(mContext);
				} else if (result instanceof MessageCode) {
					final MessageCode msg = (MessageCode) result;
					LargeToast.makeText(mContext, msg.toString(),
							Toast.LENGTH_LONG).show();
				} else {
					boolean r = (Boolean) result;
					if (r)
						LargeToast.makeText(mContext,
								R.string.personal_tips_modify_password_success,
								Toast.LENGTH_SHORT).show();
					else
						LargeToast.makeText(mContext,
								R.string.personal_tips_modify_password_failed,
								Toast.LENGTH_SHORT).show();
				}
				PasswordModifyDialogIOS.this.cancel();
			}

			@Override
			public Object loadData() {
				try {
					UserOperateProvider mProvider = UserOperateProvider
							.getInstance();
					// The fields are read again here rather than passed in from modify, so the
					// values sent are the field text as it is when loadData runs.
					String oldPsw = edt_old_password.getText().toString();
					String newPsw = edt_new_password.getText().toString();
					return mProvider.ModifyUserPassWord(oldPsw, newPsw);
				} catch (ProviderException e) {
					e.printStackTrace();
					// The exception object is returned as the result, and loadDataCompleted shows
					// it as a message when it is a MessageCode.
					return e.getExceptionObject();
				}
			}
		}.start();
	}
}
