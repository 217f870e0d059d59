/*
 * Login form in the iOS-style dialog: it prefills the last saved user name, raises the soft
 * keyboard, and starts login from either the dialog's right button or the password field's done,
 * go, send or enter action. Login validates input as LoginDialog does and, on a 200 response,
 * loads the reservation list into the alarm service and then closes. Unlike LoginDialog, network
 * failures and rejected logins leave the dialog open, showing a toast or an alert, so the user can
 * retry. The register and reset links replace it with their iOS-style dialogs.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginDialogIOS extends AvitIOSInputDialog implements View.OnClickListener
{
  private EditText edt_user_name;
  private EditText edt_password;
  private TextView tv_link_reset_password;
  private TextView btn_register;
  private Context mContext;
  private DialogInterface.OnCancelListener listener;
  private UserInfo user;

  public LoginDialogIOS(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
    mContext = context;
    listener = cancelListener;
    setContentView(R.layout.dialog_user_login_ios);
    setTitle(R.string.dialog_title_login);
    initWidget();
  }

  private void initWidget()
  {
    edt_user_name = (EditText)findViewById(R.id.edt_login_user_name);
    edt_password = (EditText)findViewById(R.id.edt_login_password);
    edt_user_name.setFocusable(true);
    edt_user_name.setFocusableInTouchMode(true);
    edt_user_name.requestFocus();

    // A one-shot timer forces the soft keyboard open for the user name field 200 ms later, then
    // cancels itself so its thread ends after the single run.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        InputMethodManager inputManager =
                                          (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edt_user_name, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        timer.cancel();
      }
    }, 200);

    // A saved name that is non-empty after trimming is filled in, and focus moves on to the
    // password field.
    String userName = OptPreferences.getInstance().getString("user_name", "")
                                    .trim();

    if (userName.length() > 0)
    {
      edt_user_name.setText(userName);
      edt_password.requestFocus();
    }
    btn_register = (TextView)findViewById(R.id.btn_dialog_register);
    tv_link_reset_password = (TextView)findViewById(R.id.tv_login_reset_password);
    btn_register.setOnClickListener(this);
    tv_link_reset_password.setOnClickListener(this);

    // setRightButtonListener returns the button's view; keeping it lets the editor action below
    // disable and re-enable that same button during login.
    final View dlgDoneBtn = setRightButtonListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, then login runs with the tapped button as the view to
        // disable.
        imm.hideSoftInputFromWindow(edt_user_name.getWindowToken(), 0);
        login(v);
      }
    });

    edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // The event can be null for IME actions, hence the null check before reading the key code;
        // an enter key press also submits.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)
            || (actionId == EditorInfo.IME_ACTION_SEND)
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
          login(dlgDoneBtn);
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs
        // after login starts.
        return false;
      }
    });

  }

  @Override
  public void onClick(final View v)
  {
    switch (v.getId())
    {
      case R.id.btn_dialog_register:
        UserRegisterDialogIOS dialog_register = new UserRegisterDialogIOS(mContext, true, listener);
        dialog_register.show();
        cancel();
        break;
      case R.id.tv_login_reset_password:
        PasswordResetDialogIOS dialog_reset = new PasswordResetDialogIOS(mContext, true, listener);
        dialog_reset.show();
        cancel();
        break;
    }
  }

  private void login(final View v)
  {
    user = new UserInfo();
    String userName = edt_user_name.getText().toString().trim();
    // Same conversion and ordered checks as LoginDialog: empty fields first, then a name over 30
    // characters, then a password over 30.
    userName = Md5Tool.getUTF8String(userName);
    String userPassword = edt_password.getText().toString().trim();
    if ("".equals(userName) || "".equals(userPassword))
    {
      LargeToast.makeText(mContext, R.string.personal_tips_account_not_null, Toast.LENGTH_SHORT).show();
    }
    else if (userName.length() > 30)
    {
      LargeToast.makeText(mContext, R.string.personal_tips_username_is_out_of_border, Toast.LENGTH_SHORT)
                .show();
    }
    else if (userPassword.length() > 30)
    {
      LargeToast.makeText(mContext, R.string.personal_tips_password_is_out_of_border, Toast.LENGTH_SHORT)
                .show();
    }
    else
    {

      user.setUserName(userName);
      user.setPassword(userPassword);
      v.setEnabled(false);
      new AbsLoadDataHelp()
      {

        @Override
        public Object loadData()
        {
          Object obj = null;
          try
          {
            obj = UserOperateProvider.getInstance().UserLogin(user, "android_pad");
          }
          catch (ProviderException e)
          {
            e.printStackTrace();
            // The exception object is returned so a server MessageCode can reach
            // loadDataCompleted; null means no response.
            obj = e.getExceptionObject();
          }
          return obj;
        }

        @Override
        public void loadDataCompleted(Object obj)
        {
          v.setEnabled(true);

          if (obj == null)
          {
            // A missing response shows a toast and keeps the dialog open for another try.
            LargeToast.makeText(mContext, R.string.network_err, Toast.LENGTH_SHORT).show();
          }
          else if (obj instanceof MessageCode)
          {
            MessageCode msg = (MessageCode)obj;
            if (msg.getResponseCode() == 200)
            {
              getReserveList();
            }
            else
            {
              // Any non-200 code shows the same user-not-exist alert, whatever the code was.
              showLoginExceptionDialog();
            }
          }
          else
          {
            LargeToast.makeText(mContext, R.string.network_err, Toast.LENGTH_SHORT).show();
          }
        }

      }.start();

    }

  }

  /**
   * Builds a plain platform alert that closes on an outside touch; its title is prefixed with a
   * tab character.
   */
  protected void showLoginExceptionDialog()
  {

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle("\t" + mContext.getResources().getString(R.string.exception_tip));
    builder.setMessage(R.string.user_not_exist);
    AlertDialog dlg = builder.create();
    dlg.setCanceledOnTouchOutside(true);
    dlg.show();
  }

  /**
   * As in LoginDialog: the reservation list is applied to the alarm service if present, errors are
   * only printed, and the dialog is cancelled in every case.
   */
  private void getReserveList()
  {
    AbsLoadDataHelp absLoadDataHelp = new AbsLoadDataHelp()
    {

      @Override
      public Object loadData()
      {
        EpgReserveProvider epgReserveProvider = EpgReserveProvider.getInstance();
        return epgReserveProvider.getmReserveList();
      }

      @Override
      public void loadDataCompleted(Object obj)
      {
        // 处理预约列表
        if (obj != null)
        {
          try
          {
            ReserveReceiver.getAlarmService().setAlarmList((List)obj);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        LoginDialogIOS.this.cancel();
      }
    };
    absLoadDataHelp.start();
  }
}
