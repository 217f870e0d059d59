/*
 * Login form that validates the name and password, runs the login through an AbsLoadDataHelp, and
 * on success loads the programme reservation list into the alarm service before closing. The
 * register and reset-password links swap this dialog for the matching dialog and hand on the same
 * cancel listener. Any login result other than success also closes the dialog, after showing
 * either a network error dialog or the server's message.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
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
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;

import java.util.List;

public class LoginDialog extends AvitDialog implements View.OnClickListener
{
  private EditText edt_user_name;
  private EditText edt_password;
  private TextView tv_link_reset_password;
  private Button btn_login;
  private Button btn_register;
  private Context mContext;
  private DialogInterface.OnCancelListener listener;
  private UserInfo user;

  public LoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
    mContext = context;
    listener = cancelListener;
    setContentView(R.layout.dialog_user_login_new);
    setTitle(R.string.dialog_title_login);
    initWidget();
  }

  private void initWidget()
  {
    edt_user_name = (EditText)findViewById(R.id.edt_login_user_name);
    edt_password = (EditText)findViewById(R.id.edt_login_password);
    btn_login = (Button)findViewById(R.id.btn_dialog_login);
    btn_register = (Button)findViewById(R.id.btn_dialog_register);
    tv_link_reset_password = (TextView)findViewById(R.id.tv_login_reset_password);
    btn_login.setOnClickListener(this);
    btn_register.setOnClickListener(this);
    tv_link_reset_password.setOnClickListener(this);
  }

  @Override
  public void onClick(final View v)
  {
    switch (v.getId())
    {
      case R.id.btn_dialog_login:
        user = new UserInfo();
        // The name is trimmed and then passed through Md5Tool.getUTF8String, so the empty and
        // 30-character checks below apply to the converted string, not to what was typed.
        String userName = edt_user_name.getText().toString().trim();
        userName = Md5Tool.getUTF8String(userName);
        String userPassword = edt_password.getText().toString().trim();
        // Checks run in order and only the first failing one shows a toast; the dialog stays open
        // so the input can be corrected. Example: an empty password with a 40-character name
        // reports the empty field, not the length.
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
          // The login button stays disabled until the completion callback re-enables it, which
          // blocks a second submit while a request is pending.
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
                // On a ProviderException the exception's own object is returned, so a server-side
                // MessageCode still reaches loadDataCompleted; null there means no usable
                // response.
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
                NetworkErrDialog.showNetworkErrDialog(mContext);
                LoginDialog.this.cancel();
              }
              else if (obj instanceof MessageCode)
              {
                MessageCode msg = (MessageCode)obj;
                if (msg.getResponseCode() == 200)
                {
                  // Code 200 leaves the dialog open; getReserveList closes it once the reservation
                  // list has been handled.
                  getReserveList();
                }
                else
                {
                  LargeToast.makeText(mContext, msg.toString(), Toast.LENGTH_SHORT).show();
                  LoginDialog.this.cancel();
                }
              }
              else
              {
                // Any other result type closes the dialog without a message.
                LoginDialog.this.cancel();
              }
            }

          }.start();

        }
        break;
      case R.id.btn_dialog_register:
        // The same cancel listener is handed on, so the caller's cancel handling follows the flow
        // into the next dialog.
        UserRegisterDialog dialog_register = new UserRegisterDialog(mContext, true, listener);
        dialog_register.show();
        cancel();
        break;
      case R.id.tv_login_reset_password:
        PasswordResetDialog dialog_reset = new PasswordResetDialog(mContext, true, listener);
        dialog_reset.show();
        cancel();
        break;
    }
  }

  /**
   * Fetches the reservation list from EpgReserveProvider and hands it to the alarm service; the
   * dialog is cancelled afterwards whether the list was null, applied, or threw.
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
            // The raw List cast is unchecked; any exception from the cast or the alarm service is
            // only printed.
            ReserveReceiver.getAlarmService().setAlarmList((List)obj);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        LoginDialog.this.cancel();
      }
    };
    absLoadDataHelp.start();
  }
}
