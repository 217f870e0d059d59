/*
 * Collects a new nickname and email, checks them, and submits whichever are non-empty through
 * UserOperateProvider.ModifyUserInfo on an AbsLoadDataHelp worker. Submission starts from the
 * dialog's right button, or from a done, go, send or Enter action on the email field; both paths
 * call modify. When the request finishes, the result is shown as a toast or, if it is a UserInfo,
 * posted to UserCenterFragment.mInnerHandler. The dialog then closes whatever the outcome.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.ui.AvitIOSInputDialog;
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

public class UserInfoModifyDialogIOS extends AvitIOSInputDialog{
	private EditText edt_nick_name,edt_email;
	/**
	 * Kept so the completion callback, which runs after the constructor has returned, can still
	 * build toasts.
	 */
	private Context mContext;
	
	public UserInfoModifyDialogIOS(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		// The layout must be set before initWidget, because findViewById searches this layout and
		// would otherwise leave the fields null.
		setContentView(R.layout.dialog_user_midify_user_info_ios);
		setTitle(R.string.dialog_title_modify_user_info);
		initWidget();
	}	

	private void initWidget(){
		edt_nick_name = (EditText) findViewById(R.id.edt_midify_info_nick_name);
		edt_email = (EditText) findViewById(R.id.edt_modify_info_email);
		
		// The returned button view is kept so the editor-action path can hand modify the same view
		// the click path passes.
		final View dlgBtnDone = setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modify(v);
			}
		});
		
		edt_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
		                || actionId == EditorInfo.IME_ACTION_SEND
		                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					modify(dlgBtnDone);
		        }
				// Returning false leaves the action unconsumed, so the editor's own handling still
				// runs after modify.
				return false;
			}
		});
	}
	
	private void modify(View v){		
		// Both values are trimmed and passed through getUTF8String before any check, so the length
		// limits apply to the converted strings.
		String nick_name = Md5Tool.getUTF8String(edt_nick_name.getText().toString().trim());
		final String email = Md5Tool.getUTF8String(edt_email.getText().toString().trim());
		
		// The request is rejected only when both fields are empty; filling in one field is enough.
		if("".equals(nick_name) && "".equals(email)){
			LargeToast.makeText(mContext, R.string.personal_input_correct_info, Toast.LENGTH_SHORT).show();
			edt_nick_name.requestFocus();
		}else if(nick_name.length() > 30){
			LargeToast.makeText(mContext, R.string.personal_tips_nickname_length_out, Toast.LENGTH_SHORT).show();
			edt_nick_name.requestFocus();
		}else if(email.length() > 80){
			LargeToast.makeText(mContext, R.string.personal_email_length_out, Toast.LENGTH_SHORT).show();
			edt_email.requestFocus();
		}else if(email.length() > 0 && !RegexUtils.isEmailAddress(email)){
			LargeToast.makeText(mContext, mContext.getString(R.string.personal_tips_email_incorrect), Toast.LENGTH_SHORT).show();
			edt_email.requestFocus();
		}else{
			new AbsLoadDataHelp() {

				@Override
				public void loadDataCompleted(Object obj) {
					// A null result is treated as success.
					if(null == obj){
		    			LargeToast.makeText(mContext, R.string.personal_modify_userinfo_success, Toast.LENGTH_SHORT).show();
					}else if (obj instanceof MessageCode) {
						MessageCode msg = (MessageCode) obj;
						LargeToast.makeText(mContext, msg.toString(), Toast.LENGTH_LONG).show();
					}else if(obj instanceof UserInfo){
						Message msg = new Message();
			            msg.what = 0x1145;
			            msg.obj = obj;
			            UserCenterFragment.mInnerHandler.sendMessage(msg);
					}else{
						LargeToast.makeText(mContext, R.string.personal_modify_userinfo_success, Toast.LENGTH_SHORT).show();
					}
					// Runs after every branch, so the dialog also closes when a MessageCode error
					// was shown.
					UserInfoModifyDialogIOS.this.cancel();
				}

				@Override
				public Object loadData() {
					try {
						UserInfo user = new UserInfo();
						// Only non-empty fields are set, so an empty field is sent unchanged from
						// a fresh UserInfo.
						if (email.length() > 0) {
							user.setEmail(email);
						}
						if (nick_name.length() > 0) {
							user.setNickName(nick_name);
						}
						return UserOperateProvider.getInstance().ModifyUserInfo(user);
					} catch (ProviderException e) {
						e.printStackTrace();
						return e.getExceptionObject();
					}
				}
			}.start();
		}
	}
}
