/*
 * Runs the password reset flow in the AvitIOSInputDialog style: a user name, a security question
 * from a five-item drop-down, and its answer. initWidget routes the right-hand button and the
 * keyboard action on the answer field to reset, which converts the inputs, checks them and starts
 * the provider request. Unlike PasswordResetDialog, the converted values that passed the checks
 * are captured in an array and sent as they are, so loadData does not read the views. A success
 * result cancels this dialog and shows a separate AvitDialog with the init_pwd message, while a
 * network error or failure leaves this dialog open.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

/**
 * @ClassName: PasswordResetDialogIOS
 * @Description: 重置密码对话框
 * 
 */
public class PasswordResetDialogIOS extends AvitIOSInputDialog {
	/**
	 * Constructor context, used for resources, toasts and the dialogs opened from the callbacks.
	 */
	private Context context;
	private AutoCompleteTextView actv;

	public PasswordResetDialogIOS(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		// The layout goes in before findViewById and initWidget, which both look up views in it.
		setContentView(R.layout.dialog_user_reset_password_ios);
		setTitle(R.string.dialog_title_reset_password);
		actv = (AutoCompleteTextView) findViewById(R.id.spinner_register_question);
		String[] strings = new String[] {
				context.getResources().getString(R.string.personal_question_my_name),
				context.getResources().getString(R.string.personal_question_my_birthday),
				context.getResources().getString(R.string.personal_question_my_school),
				context.getResources().getString(R.string.personal_question_my_teacher),
				context.getResources().getString(R.string.personal_question_my_hometown)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.password_question_down, R.id.password_question, strings);
		actv.setThreshold(1);
		actv.setAdapter(adapter);
		// TYPE_NULL keeps the soft keyboard from opening, so the question is chosen from the list
		// the touch listener opens; returning false from onTouch still lets the view handle the
		// touch.
		actv.setInputType(InputType.TYPE_NULL);
		actv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				actv.showDropDown();
				return false;
			}
		});
		initWidget();
	}

	private void initWidget() {
		// The returned button view is kept final so the editor listener below can pass it to
		// reset.
		final View dlgBtnDone = setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset(v);
			}
		});
		((EditText) findViewById(R.id.edt_reset_answer)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Go, Send or a hardware Enter on the answer field submits like the button;
				// returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					reset(dlgBtnDone);
				return false;
			}
		});
	}
	private void reset(View v){
		String userName = ((EditText) findViewById(R.id.edt_reset_user_name)).getText().toString();
		String question = actv.getText().toString();
		String answer = ((EditText) findViewById(R.id.edt_reset_answer)).getText().toString();
		// Emptiness and lengths are checked on the converted values, which loadData sends.
		userName = Md5Tool.getUTF8String(userName);
		question = Md5Tool.getUTF8String(question);
		answer = Md5Tool.getUTF8String(answer);
		// Checks stop at the first failure: any blank field, then a user name over 30 characters,
		// then an answer over 100; e.g. a 120-character answer with a valid name gets only the
		// answer-length toast.
		if ("".equals(userName) || "".equals(question)|| "".equals(answer)) {
			LargeToast.makeText(context,R.string.personal_tips_username_password_is_not_null,Toast.LENGTH_SHORT).show();
			return;
		}
		if (userName.length() > 30) {
			LargeToast.makeText(context,
					R.string.personal_tips_username_length_out,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (answer.length() > 100) {
			LargeToast.makeText(context,
					R.string.personal_tips_answer_length_out,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Snapshot of the checked values; being final lets the anonymous loader read them later.
		final String[] input = { userName, question, answer };
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				// loadData returns either true or the exception object, so null can only come from
				// the exception; it opens the network error dialog and this dialog stays open.
				if (obj == null) {
					NetworkErrDialog.showNetworkErrDialog(context);
					return;
				}
				if (obj instanceof MessageCode) {
					final MessageCode msg = (MessageCode) obj;
					LargeToast.makeText(context, msg.toString(),
							Toast.LENGTH_LONG).show();
				} else {
					// A normal finish returns true, so a Boolean false can arrive only as an
					// exception object.
					boolean flag = (Boolean) obj;
					if (flag) {
						PasswordResetDialogIOS.this.cancel();
						// The notice is a plain AvitDialog whose content is a TextView built in
						// code: centered, black, size 26, showing init_pwd; its left button just
						// cancels it.
						final AvitDialog dlg = new AvitDialog(context);
						dlg.setTitle(context.getString(R.string.msg));
						TextView tv = new TextView(context);
						tv.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

						tv.setGravity(Gravity.CENTER);
						tv.setText(context.getString(R.string.init_pwd));
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(26);
						dlg.setContentView(tv);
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
										context,
										R.string.personal_tips_reset_password_failed,
										Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Object loadData() {
				try {
					UserOperateProvider mProvider = UserOperateProvider.getInstance();
					String userName = input[0];
					String question = input[1];
					String answer = input[2];
					// The provider's return value is not used; returning without a
					// ProviderException is treated as success.
					mProvider.ResetPassword(userName, question, answer);
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
				return true;
			}
		}.start();
	}

}
