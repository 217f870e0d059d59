/*
 * Lets a user change the nickname, the email or both. onClick reacts only to the submit button: it
 * trims and converts both values, checks them, then starts a load that builds a UserInfo with only
 * the non-empty fields set and passes it to UserOperateProvider.ModifyUserInfo. A returned
 * UserInfo is posted to UserCenterFragment.mInnerHandler, a MessageCode shows its text, and null
 * or any other result shows a success toast. The dialog is cancelled after each outcome.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.RegexUtils;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.fragment.UserCenterFragment;

/**
 * @ClassName: UserInfoModifyDialog
 * @Description: 用户修改信息对话框
 * 
 */
public class UserInfoModifyDialog extends AvitDialog implements View.OnClickListener {
	private EditText edt_nick_name, edt_email;
	private Context mContext;

	public UserInfoModifyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		setContentView(R.layout.dialog_user_midify_user_info);
		setTitle(R.string.dialog_title_modify_user_info);
		initWidget();
	}

	private void initWidget() {
		edt_nick_name = (EditText) findViewById(R.id.edt_midify_info_nick_name);
		edt_email = (EditText) findViewById(R.id.edt_modify_info_email);
		Button btn_submit = (Button) findViewById(R.id.btn_dialog_modify_info_submit);
		// The dialog itself is the click listener, so onClick switches on the view id.
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_modify_info_submit:
			final String nick_name = Md5Tool.getUTF8String(edt_nick_name.getText().toString().trim());
			final String email = Md5Tool.getUTF8String(edt_email.getText().toString().trim());
			// Only both fields blank is rejected; e.g. an empty nickname with a valid email goes
			// through and sets the email alone.
			if ("".equals(nick_name) && "".equals(email)) {
				LargeToast.makeText(mContext,
						R.string.personal_input_correct_info,
						Toast.LENGTH_SHORT).show();
				edt_nick_name.requestFocus();
				return;
			}

			if (nick_name.length() > 30) {
				LargeToast.makeText(mContext,
						R.string.personal_tips_nickname_length_out,
						Toast.LENGTH_SHORT).show();
				edt_nick_name.requestFocus();
				return;
			}
			// The length cap is checked before the format test, so an 81-character address gets
			// the length message even if its format is valid.
			if (email.length() > 80) {
				LargeToast.makeText(mContext,
						R.string.personal_email_length_out, Toast.LENGTH_SHORT)
						.show();
				edt_email.requestFocus();
				return;
			}
			// An empty email skips the format check, and loadData then leaves the email unset.
			if (email.length() > 0) {
				if (!RegexUtils.isEmailAddress(email)) {
					LargeToast.makeText(mContext,
							mContext.getString(R.string.personal_tips_email_incorrect),
							Toast.LENGTH_SHORT).show();
					edt_email.requestFocus();
					return;
				}
			}
			// 提交修改用户信息
			new AbsLoadDataHelp() {

				@Override
				public void loadDataCompleted(Object result) {
					// Unlike the password dialogs, a null result here counts as success rather
					// than a network error.
					if (result == null) {
						LargeToast.makeText(mContext,
								R.string.personal_modify_userinfo_success,
								Toast.LENGTH_SHORT).show();
					} else if (result instanceof MessageCode) {
						final MessageCode msg = (MessageCode) result;
						LargeToast.makeText(mContext, msg.toString(),
								Toast.LENGTH_LONG).show();
					} else if (result instanceof UserInfo) {
						// A returned UserInfo is posted under what 4421 to the fragment's static
						// handler instead of showing a toast.
						Message msg = new Message();
						msg.what = 4421;
						msg.obj = result;
						UserCenterFragment.mInnerHandler.sendMessage(msg);
					} else {
						LargeToast.makeText(mContext,
								R.string.personal_modify_userinfo_success,
								Toast.LENGTH_SHORT).show();
					}
					UserInfoModifyDialog.this.cancel();
				}

				@Override
				public Object loadData() {
					Object result = null;
					try {
						// Blank values get no setter call, so the UserInfo holds only what the
						// user filled in.
						UserInfo user = new UserInfo();
						if (email.length() > 0)
							user.setEmail(email);
						if (nick_name.length() > 0)
							user.setNickName(nick_name);
						result = UserOperateProvider
								.getInstance().ModifyUserInfo(user);
					} catch (ProviderException e) {
						e.printStackTrace();
						return e.getExceptionObject();
					}
					return result;

				}

			}.start();
			break;
		}
	}

}
