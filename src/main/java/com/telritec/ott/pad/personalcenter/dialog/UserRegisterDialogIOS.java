/*
 * Shows a registration form in an AvitIOSInputDialog. It dims the window behind it and submits
 * through the dialog's right button, or through a done, go, send or Enter key-down action on the
 * answer field. Both paths call register, which checks lengths, the password confirmation,
 * required fields and the email format in a fixed order. It replaces the password and tvn password
 * with stringToMD5 digests and builds a json_user_register with the device type and the Wi-Fi MAC
 * address. The request goes to UserOperateProvider.UserRegister on an AbsLoadDataHelp worker.
 * onClick only keeps the shared gender field in sync with the radio buttons, and the result either
 * closes the dialog, shows the server message, or opens the network error dialog.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.RegexUtils;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

/**
 * The OnClickListener here serves only the two gender buttons; submission is wired in initWidget.
 */
public class UserRegisterDialogIOS extends AvitIOSInputDialog implements View.OnClickListener {
	
	private EditText edt_user_name,edt_password,edt_affirm_password,edt_nick_name,edt_tvn,edt_tvn_password,edt_email,edt_answer;
	private RadioButton rbtn_gender_man,rbtn_gender_female;
	/**
	 * Holds "1" for man and "2" for female; it starts at "1" and register reads it when building
	 * the request.
	 */
	private String gender;
	private AutoCompleteTextView actv;
	private Context context;
	/**
	 * Stored in a field so the worker's loadData can read the request after register has returned.
	 */
	private json_user_register json_input;
	
	public UserRegisterDialogIOS(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		// The layout must be set before initWidget, because the findViewById calls search this
		// layout.
		setContentView(R.layout.dialog_user_register_ios);
		setTitle(R.string.dialog_register_title);
		initWidget();
		// Touches outside the dialog do not close it, so the entered form survives a stray tap.
		setCanceledOnTouchOutside(false);
	}
	
	private void initWidget(){
		
		edt_user_name = (EditText) findViewById(R.id.edt_register_user_name);
		edt_password = (EditText) findViewById(R.id.edt_register_password);
		edt_affirm_password = (EditText) findViewById(R.id.edt_register_affirm_password);
		edt_nick_name = (EditText) findViewById(R.id.edt_register_nick_name);
		edt_tvn = (EditText) findViewById(R.id.edt_register_tvn);
		edt_tvn_password = (EditText) findViewById(R.id.edt_register_tvn_password);
		edt_email = (EditText) findViewById(R.id.edt_register_email);
		edt_answer = (EditText) findViewById(R.id.edt_register_answer); 
		
		// A dim amount of 0.6 takes effect once FLAG_DIM_BEHIND is added, darkening the window
		// behind the dialog.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.6F;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// The button view returned here is kept so the keyboard path calls register with the same
		// view as a click.
		final View dlgBtnDone = setRightButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register(v);
			}
		});
		
		edt_answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter counts only on ACTION_DOWN, so a single key press submits once rather than
				// on both down and up.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
					register(dlgBtnDone);
                }
				// Returning false leaves the action unconsumed, so the editor's default behaviour
				// still runs.
				return false;
			}
		});
		
		// 初始化AutoCompleteTextView
		actv = (AutoCompleteTextView) findViewById(R.id.spinner_register_question);
		// These five resource strings are the only choices the question field offers.
		String[] strings = { context.getResources().getString(R.string.personal_question_my_name),
							 context.getResources().getString(R.string.personal_question_my_birthday),
							 context.getResources().getString(R.string.personal_question_my_school),
							 context.getResources().getString(R.string.personal_question_my_teacher),
							 context.getResources().getString(R.string.personal_question_my_hometown),};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.password_question_down, R.id.password_question, strings);
        actv.setThreshold(1);//定义从第几个字符开始进行提示。在此为从第一个字符开始  
        actv.setAdapter(adapter);//给AutoCompleteTextView添置适配器
        actv.setInputType(InputType.TYPE_NULL);// 点击时不弹出输入法
        // Any touch shows the full list, and TYPE_NULL keeps the soft keyboard away, so the field
        // works as a picker.
        actv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				actv.showDropDown();
				return false;
			}
		});
		
		rbtn_gender_man = (RadioButton) findViewById(R.id.rbtn_dialog_register_sex_man);
		rbtn_gender_female = (RadioButton) findViewById(R.id.rbtn_dialog_register_sex_female);
		
		rbtn_gender_man.setOnClickListener(this);
		// setChecked does not fire the click listener, so gender is assigned directly to match the
		// checked button.
		rbtn_gender_man.setChecked(true);
		gender="1";
		rbtn_gender_female.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_dialog_register_sex_man:
			gender="1";
			break;
		case R.id.rbtn_dialog_register_sex_female:
			gender="2";
			break;
		default:
			break;
		}
	}
	
	private void register(View v){
		
		// The user name is trimmed and converted before its 30-character limit is checked.
		String user_name = edt_user_name.getText().toString().trim();
		user_name = Md5Tool.getUTF8String(user_name);
		String password = edt_password.getText().toString().trim();
		String affirm_password = edt_affirm_password.getText().toString().trim();
		String nick_name;
		String tvn;
		String tvn_password;
		String email;
		String question;
		String answer;
		String device_type = "android_pad";
		
		user_name = Md5Tool.getUTF8String(user_name);
		if(user_name.length() > 30){
			LargeToast.makeText(context, R.string.personal_tips_username_length_out, Toast.LENGTH_SHORT).show();
			edt_user_name.requestFocus();
			return ;
		}
		// The password must be 6 to 30 characters after trimming, so "abc12" (5) fails and
		// "abc123" passes.
		if(password.length() < 6 ){
			LargeToast.makeText(context, context.getResources().getString(R.string.personal_tips_password_length_than_six), Toast.LENGTH_SHORT).show();
			edt_password.requestFocus();
			return ;
		}
		if(password.length() > 30){
			LargeToast.makeText(context, R.string.personal_tips_password_length_out, Toast.LENGTH_SHORT).show();
			edt_password.requestFocus();
			return ;
		}
		// The confirmation is compared with the plain-text password; the digest replaces it only
		// after they match.
		if(!password.equals(affirm_password)){
			LargeToast.makeText(context, R.string.dialog_register_password_check, Toast.LENGTH_LONG).show();
			edt_affirm_password.requestFocus();
			return ;
		}
		// From here the password variable holds the digest, which is the value sent in the
		// request.
		password = Md5Tool.stringToMD5(password);
		nick_name = edt_nick_name.getText().toString().trim();
		nick_name = Md5Tool.getUTF8String(nick_name);
		tvn = edt_tvn.getText().toString().trim();
		tvn = Md5Tool.getUTF8String(tvn);
		tvn_password = edt_tvn_password.getText().toString().trim();
		// The tvn password is limited to 64 plain-text characters and is hashed only after that
		// check; focus is not moved.
		if(tvn_password.length() > 64){
			LargeToast.makeText(context, R.string.personal_tips_tvn_password_length_out, Toast.LENGTH_SHORT).show();
			return;
		}
		tvn_password = Md5Tool.stringToMD5(tvn_password);
		email = edt_email.getText().toString().trim();
		question = actv.getText().toString().trim();
		answer = edt_answer.getText().toString().trim();
		
		email = Md5Tool.getUTF8String(email);
		question = Md5Tool.getUTF8String(question);
		answer = Md5Tool.getUTF8String(answer);
		
		// Every field except the nickname must be non-empty; these later failures show a toast
		// without moving focus.
		if(user_name.equals("") || password.equals("") || tvn.equals("") || 
				tvn_password.equals("") || email.equals("") || answer.equals("") || 
				question.equals("")){
			LargeToast.makeText(context, R.string.dialog_register_toast_empty, Toast.LENGTH_SHORT).show();
			return ;
		}
		if(nick_name.length() > 30){
			LargeToast.makeText(context, R.string.personal_tips_nickname_length_out, Toast.LENGTH_SHORT).show();
			return;
		}
		// The email is limited to 64 characters, and its format is checked only after it is known
		// to be non-empty.
		if(email.length() > 64){
			LargeToast.makeText(context, R.string.personal_tips_email_length_out, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!RegexUtils.isEmailAddress(email)){
			LargeToast.makeText(context, R.string.personal_tips_email_incorrect, Toast.LENGTH_SHORT).show();
			return;
		}
		// The answer may be at most 100 characters after conversion.
		if(answer.length() > 100){
			LargeToast.makeText(context, R.string.personal_tips_answer_length_out, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The MAC address of the current Wi-Fi connection becomes the request's device_mac value.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		
		json_input = new json_user_register(user_name, password, gender, 
				nick_name, tvn, tvn_password, device_type, mac, question, answer);
		if(!"".equals(email)){
			json_input.setEmail(email);
		}
		//--------------------------log输出---------------------------
		StringBuffer loginLog = new StringBuffer();
		// Only the user name, device type and MAC address are written to stderr.
		loginLog.append("json_user_register\n");
		loginLog.append("user_name : ").append(json_input.getUser_name()).append("\n");
		loginLog.append("device_type : ").append(json_input.getDevice_type()).append("\n");
		loginLog.append("device_mac : ").append(json_input.getDevice_mac()).append("\n");
		System.err.println(loginLog);
		// loadData performs the provider call; loadDataCompleted acts on whatever object it
		// returns.
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if(obj != null){
					// A non-null result is read as UserBeans, and response code 200 marks success.
					UserBeans user = (UserBeans) obj;
					if(user.getResponseCode() == 200){
						LargeToast.makeText(context, R.string.personal_tips_register_success, Toast.LENGTH_SHORT).show();
						// The dialog is cancelled only on success, so a rejected registration
						// leaves the form open for correction.
						UserRegisterDialogIOS.this.cancel();
					}else{
						LargeToast.makeText(context, user.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}else{
					// A null result is shown as a network error in a separate dialog.
					NetworkErrDialog.showNetworkErrDialog(context);
				}
			}
			
			@Override
			public Object loadData() {
				try {
					return UserOperateProvider.getInstance().UserRegister(json_input);
				} catch (ProviderException e) {
					e.printStackTrace();
					// A provider failure returns the exception's object, so loadDataCompleted
					// still receives a result.
					return e.getExceptionObject();
				}
			}
		}.start();
	}

}
