/*
 * Lets a user reset a password by entering a user name, picking a security question and typing its
 * answer. The constructor fills the question field with five questions from string resources and
 * makes it a touch-opened drop-down, then initWidget wires the submit button. The click handler
 * converts the three values with Md5Tool.getUTF8String, checks them, and starts a load whose
 * loadData calls UserOperateProvider.ResetPassword. On success this dialog is cancelled and a
 * second AvitDialog shows the init_pwd message; a null result opens the network error dialog and
 * other failures show a toast while this dialog stays open.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

/**
 * @ClassName: PasswordResetDialog
 * @Description: 重置密码对话框
 * 
 */
public class PasswordResetDialog extends AvitDialog {
	private Context mContext;
	/**
	 * Question picker, shared by the constructor that fills it and the click handler and loadData
	 * that read its text.
	 */
	private AutoCompleteTextView actv;

	public PasswordResetDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		setContentView(R.layout.dialog_user_reset_password);
		setTitle(R.string.dialog_title_reset_password);
		actv = (AutoCompleteTextView) findViewById(R.id.spinner_register_question);
		// The five question strings are resolved from resources once, at construction.
		String[] strings = new String[] {
				mContext.getResources().getString(
						R.string.personal_question_my_name),
				mContext.getResources().getString(
						R.string.personal_question_my_birthday),
				mContext.getResources().getString(
						R.string.personal_question_my_school),
				mContext.getResources().getString(
						R.string.personal_question_my_teacher),
				mContext.getResources().getString(
						R.string.personal_question_my_hometown) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.password_question_down, R.id.password_question,
				strings);
		actv.setThreshold(1);
		actv.setAdapter(adapter);
		// TYPE_NULL keeps the soft keyboard from opening for this field, so the question is picked
		// from the list the touch listener opens.
		actv.setInputType(InputType.TYPE_NULL);
		actv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				actv.showDropDown();
				// Returning false lets the touch still reach the view's normal handling, such as
				// taking focus.
				return false;
			}
		});
		initWidget();
	}

	private void initWidget() {
		Button btn_reset = (Button) findViewById(R.id.btn_dialog_modify_info_submit);
		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.edt_reset_user_name))
						.getText().toString();
				String question = actv.getText().toString();
				String answer = ((EditText) findViewById(R.id.edt_reset_answer))
						.getText().toString();
				// Emptiness and the length caps are checked on the converted strings, not the raw
				// field text.
				userName = Md5Tool.getUTF8String(userName);
				question = Md5Tool.getUTF8String(question);
				answer = Md5Tool.getUTF8String(answer);
				if ("".equals(userName) || "".equals(question)
						|| "".equals(answer)) {
					LargeToast
							.makeText(
									mContext,
									R.string.personal_tips_username_password_is_not_null,
									Toast.LENGTH_SHORT).show();
					return;
				}
				// Checks stop at the first failure; e.g. a 31-character user name passes the empty
				// check and is rejected here, and the question has no length cap.
				if (userName.length() > 30) {
					LargeToast.makeText(mContext,
							R.string.personal_tips_username_length_out,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (answer.length() > 100) {
					LargeToast.makeText(mContext,
							R.string.personal_tips_answer_length_out,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new AbsLoadDataHelp() {
					@Override
					public void loadDataCompleted(Object obj) {
						// loadData returns either true or the exception object, so null can only
						// come from the exception; it is reported as a network error and this
						// dialog stays open.
						if (obj == null) {
							NetworkErrDialog.showNetworkErrDialog(mContext);
							return;
						}
						if (obj instanceof MessageCode) {
							final MessageCode msg = (MessageCode) obj;
							LargeToast.makeText(mContext, msg.toString(),
									Toast.LENGTH_LONG).show();
						} else {
							// A normal finish yields true, so the failure toast is reached only
							// when the exception object is a Boolean false.
							boolean flag = (Boolean) obj;
							if (flag) {
								// The reset dialog is cancelled first, then a standalone notice is
								// built in code with a centered black TextView of size 26 holding
								// init_pwd.
								PasswordResetDialog.this.cancel();
								final AvitDialog dlg = new AvitDialog(mContext);
								dlg.setTitle(mContext.getString(R.string.msg));
								TextView tv = new TextView(mContext);
								tv.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));

								tv.setGravity(Gravity.CENTER);
								tv.setText(mContext.getString(R.string.init_pwd));
								tv.setTextColor(Color.BLACK);
								tv.setTextSize(26);
								dlg.setContentView(tv);
								// The left button only dismisses the notice.
								dlg.setLeftButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dlg.cancel();
									}
								});
								dlg.show();
							} else
								LargeToast
										.makeText(
												mContext,
												R.string.personal_tips_reset_password_failed,
												Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public Object loadData() {
						try {
							UserOperateProvider mProvider = UserOperateProvider
									.getInstance();
							// The fields are read again here, so the values sent are the raw field
							// text as it is when loadData runs, not the converted strings checked
							// in onClick.
							String userName = ((EditText) findViewById(R.id.edt_reset_user_name))
									.getText().toString();
							String question = actv.getText().toString();
							String answer = ((EditText) findViewById(R.id.edt_reset_answer))
									.getText().toString();
							// The return value of ResetPassword is not used; reaching the next
							// statement without a ProviderException counts as success.
							mProvider.ResetPassword(userName, question, answer);
						} catch (ProviderException e) {
							e.printStackTrace();
							return e.getExceptionObject();
						}
						return true;
					}
				}.start();
			}
		});
	}

}
