/*
 * Password change form: the submit button validates the old, new and repeated password fields,
 * then asks UserOperateProvider to change the password and reports the outcome in a toast. Only
 * the first failed rule is reported, and the dialog stays open for a correction. Once a request
 * completes, the dialog closes whatever the result.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

public class PasswordModifyDialog extends AvitDialog implements View.OnClickListener
{
  private EditText edt_old_password;
  private EditText edt_new_password;
  private EditText edt_new_password_again;
  private Button btn_submit;
  private Context mContext;

  public PasswordModifyDialog(Context context)
  {
    super(context);
    mContext = context;
    setContentView(R.layout.dialog_user_midify_password);
    setTitle(R.string.dialog_title_lmidify_password);
    iniWidget();
  }

  private void iniWidget()
  {
    edt_old_password = (EditText)findViewById(R.id.edt_midify_old_password);
    edt_new_password = (EditText)findViewById(R.id.edt_modify_new_password);
    edt_new_password_again = (EditText)findViewById(R.id.edt_modify_affirm_password);
    btn_submit = (Button)findViewById(R.id.btn_dialog_modify_info_submit);
    btn_submit.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btn_dialog_modify_info_submit:
        // Fields are read as typed, without trimming, so leading or trailing spaces count toward
        // the lengths and comparisons.
        String old_password = edt_old_password.getText().toString();
        String new_password = edt_new_password.getText().toString();
        String new_password_again = edt_new_password_again.getText().toString();
        if ("".equals(old_password) || "".equals(new_password) || "".equals(new_password_again))
        {

          LargeToast.makeText(mContext, R.string.personal_tips_password_is_not_null, Toast.LENGTH_SHORT)
                    .show();
        }
        else if (new_password.length() < 6)
        {
          LargeToast.makeText(mContext, R.string.personal_tips_password_length_than_six, Toast.LENGTH_SHORT)
                    .show();
        }
        else if (old_password.length() > 30 || new_password.length() > 30)
        {
          LargeToast.makeText(mContext, R.string.personal_tips_password_length_out, Toast.LENGTH_SHORT).show();
        }
        else if (!new_password.equals(new_password_again))
        {
          LargeToast.makeText(mContext, R.string.personal_tips_password_same, Toast.LENGTH_SHORT).show();
        }
        else if (old_password.equals(new_password))
        {
          LargeToast.makeText(mContext, R.string.personal_tips_password_repeat, Toast.LENGTH_SHORT).show();
          edt_new_password.requestFocus();
        }
        else
        {
          new AbsLoadDataHelp()
          {

            @Override
            public Object loadData()
            {
              Object obj = null;
              try
              {
                // The fields are read again when the request is built rather than reusing the
                // checked locals.
                String old_password = edt_old_password.getText().toString();
                String new_password = edt_new_password.getText().toString();
                obj = UserOperateProvider.getInstance().ModifyUserPassWord(old_password, new_password);
              }
              catch (ProviderException e)
              {
                e.printStackTrace();
                // A ProviderException returns its exception object, which lets a server
                // MessageCode be shown as a toast below; null means no response.
                obj = e.getExceptionObject();
              }
              return obj;
            }

            @Override
            public void loadDataCompleted(Object obj)
            {
              if (obj == null)
              {
                NetworkErrDialog.showNetworkErrDialog(mContext);
              }
              else if (obj instanceof MessageCode)
              {
                MessageCode msg = (MessageCode)obj;
                LargeToast.makeText(mContext, msg.toString(), Toast.LENGTH_LONG).show();
              }
              else
              {
                // Any other result is cast to Boolean, which selects the success or failure toast.
                boolean flag = (Boolean)obj;
                if (flag)
                {
                  LargeToast.makeText(mContext, R.string.personal_tips_modify_password_success,
                                      Toast.LENGTH_SHORT).show();
                }
                else
                {
                  LargeToast.makeText(mContext, R.string.personal_tips_modify_password_failed,
                                      Toast.LENGTH_SHORT).show();
                }
              }
              // Runs after every branch, so the dialog closes after a network error or a failed
              // change as well as after a success.
              PasswordModifyDialog.this.cancel();
            }

          }.start();
        }
    }
  }
}
