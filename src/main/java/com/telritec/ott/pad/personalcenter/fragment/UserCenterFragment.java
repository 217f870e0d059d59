/*
 * Shows the signed-in user's head image, account, gender, nickname and email, with controls to
 * change the image, password or info, or to log out. onCreateView reads the user from
 * UserOperateProvider and picks the head image from the saved "user_logo" preference or a gender
 * default. The text and image views are static so that the static mInnerHandler can update them
 * when other code posts a message to it. Clicks on the head image or its button, the password
 * button and the info button open dialogs. Logout runs through an AbsLoadDataHelp and then swaps
 * the activity's container for the logged-out panel and clears alarms.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.HeadPictureChooseDialog;
import com.telritec.ott.pad.personalcenter.dialog.PasswordModifyDialogIOS;
import com.telritec.ott.pad.personalcenter.dialog.UserInfoModifyDialogIOS;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These static fields point at the views of the most recently created instance. Messages
     * reaching mInnerHandler before any onCreateView has run would find them null.
     */
    private static TextView tv_nick_name, tv_email, tv_account, tv_sex;
    private Button btn_head, btn_logout, btn_pwd, btn_info;
    private static ImageView iv;
    /**
     * The Handler is built without a Looper argument, so it uses the looper of the thread on which
     * this class is first initialized.
     */
    public static Handler mInnerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 4388: head image changed, 4421: user info changed
            if (msg.what == 4388) {
                // For this code, msg.obj must be an Integer drawable resource id. Any other type
                // throws ClassCastException.
                int image = (Integer) msg.obj;
                iv.setImageResource(image);
            } else if (msg.what == 4421) {
                // The user info is read again from the provider rather than from the message, and
                // only the email and nickname views are refreshed.
                UserInfo userInfo = UserOperateProvider.getInstance().getUserInformation();
                tv_email.setText(userInfo.getEmail());
                tv_nick_name.setText(userInfo.getNickName());
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    private void initWidget() {
        UserOperateProvider opt = UserOperateProvider.getInstance();
        UserInfo user = opt.getUserInformation();

        iv = (ImageView) mActivity.findViewById(R.id.iv_modify_head_image);

        if (user.getLogoUrl() == null || user.getLogoUrl().trim().length() == 0) {
            if (user.getGender().trim().equals("2")) {
                iv.setImageResource(R.drawable.account_image_women);
            } else {
                iv.setImageResource(R.drawable.account_image_men);
            }
        } else {
            try {
                iv.setImageResource(Integer.valueOf(user.getLogoUrl()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iv.setOnClickListener(this);

        btn_head = (Button) mActivity.findViewById(R.id.btn_modify_head_image);
        btn_logout = (Button) mActivity.findViewById(R.id.btn_logout);
        btn_pwd = (Button) mActivity.findViewById(R.id.btn_modify_password);
        btn_info = (Button) mActivity.findViewById(R.id.btn_modify_user_info);
        btn_head.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_pwd.setOnClickListener(this);
        btn_info.setOnClickListener(this);

        TextView tv_account = (TextView) mActivity.findViewById(R.id.tv_user_info_account);
        tv_account.setText(user.getUserName());
        tv_sex = (TextView) mActivity.findViewById(R.id.tv_user_info_sex);
        tv_sex.setText(user.getGender());
        tv_nick_name = (TextView) mActivity.findViewById(R.id.tv_user_info_nickname);
        tv_nick_name.setText(user.getNickName());
        tv_email = (TextView) mActivity.findViewById(R.id.tv_user_info_email);
        tv_email.setText(user.getEmail());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_info_layout, container, false);

        btn_head = (Button) v.findViewById(R.id.btn_modify_head_image);
        btn_logout = (Button) v.findViewById(R.id.btn_logout);
        btn_pwd = (Button) v.findViewById(R.id.btn_modify_password);
        btn_info = (Button) v.findViewById(R.id.btn_modify_user_info);
        // All four buttons start INVISIBLE, yet each still gets this fragment as its click
        // listener.
        btn_head.setVisibility(View.INVISIBLE);
        btn_logout.setVisibility(View.INVISIBLE);
        btn_pwd.setVisibility(View.INVISIBLE);
        btn_info.setVisibility(View.INVISIBLE);
        btn_head.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_pwd.setOnClickListener(this);
        btn_info.setOnClickListener(this);

        UserOperateProvider opt = UserOperateProvider.getInstance();
        UserInfo user = opt.getUserInformation();
        iv = (ImageView) v.findViewById(R.id.iv_modify_head_image);

        // A stored value of 0 is treated as no chosen logo. The fallback is by gender: "2" gives
        // the women image and anything else the men image. For example, with no preference and
        // gender "1", the men image is used.
        int logoId = OptPreferences.getInstance().getInt("user_logo", 0);
        if (logoId == 0) {
            // Unlike the checks below, this calls equals on getGender() directly, so the gender
            // must be non-null here.
            if (user.getGender().equals("2")) {
                logoId = R.drawable.account_image_women;
            } else {
                logoId = R.drawable.account_image_men;
            }
        }

        iv.setImageResource(logoId);
        iv.setOnClickListener(this);

        tv_account = (TextView) v.findViewById(R.id.tv_user_info_account);
        tv_account.setText(user.getUserName());
        tv_sex = (TextView) v.findViewById(R.id.tv_user_info_sex);
        // Gender "1" and "2" map to string resources. Any other value, including null, leaves the
        // sex text as the layout set it.
        if ("1".equals(user.getGender())) {
            tv_sex.setText(this.getString(R.string.sex_b));
        } else if ("2".equals(user.getGender())) {
            tv_sex.setText(this.getString(R.string.sex_g));
        }
        tv_nick_name = (TextView) v.findViewById(R.id.tv_user_info_nickname);
        tv_nick_name.setText(user.getNickName());

        tv_email = (TextView) v.findViewById(R.id.tv_user_info_email);
        tv_email.setText(user.getEmail());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AbsLoadDataHelp dh;

        switch (id) {
        case R.id.btn_logout:
            dh = new AbsLoadDataHelp() {
                @Override
                public void loadDataCompleted(Object obj) {
                    // A null result is treated as a network failure and only opens the error
                    // dialog.
                    if (obj == null) {
                        NetworkErrDialog.showNetworkErrDialog(UserCenterFragment.this.getActivity());
                    } else {
                        // A MessageCode result, which loadData returns when the provider throws,
                        // still switches to the logged-out panel and clears alarms.
                        if (obj instanceof MessageCode) {
                            LinearLayout l = (LinearLayout) mActivity.findViewById(R.id.user_center_unlogin_remind);
                            l.setVisibility(View.VISIBLE);
                            FrameLayout f = (FrameLayout) mActivity.findViewById(R.id.personal_center_container);
                            f.setVisibility(View.GONE);
                            // Clearing the container removes the views it holds, including this
                            // fragment's view, from the layout.
                            f.removeAllViewsInLayout();
                            try {
                                // Exceptions from clearing alarms are only printed, so the panel
                                // switch already made still stands.
                                ReserveReceiver.getAlarmService().clearAlarm();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other result must be a Boolean. Only true switches the panel,
                            // but alarms are cleared for both true and false.
                            boolean flag = (Boolean) obj;
                            if (flag) {
                                LinearLayout l = (LinearLayout) mActivity.findViewById(R.id.user_center_unlogin_remind);
                                l.setVisibility(View.VISIBLE);
                                FrameLayout f = (FrameLayout) mActivity.findViewById(R.id.personal_center_container);
                                f.setVisibility(View.GONE);
                                f.removeAllViewsInLayout();
                            }
                            try {
                                ReserveReceiver.getAlarmService().clearAlarm();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public Object loadData() {
                    try {
                        UserOperateProvider opt = UserOperateProvider.getInstance();
                        // A ProviderException becomes its exception object, which reaches
                        // loadDataCompleted like any other result.
                        return opt.UserLogout();
                    } catch (ProviderException e) {
                        e.printStackTrace();
                        return e.getExceptionObject();
                    }
                }
            };
            dh.start();

            break;
        // Tapping the head image and tapping its button open the same choice dialog.
        case R.id.iv_modify_head_image:
        case R.id.btn_modify_head_image:
            HeadPictureChooseDialog dlg_head_picture = new HeadPictureChooseDialog(mActivity, true, null);
            dlg_head_picture.show();
            break;
        case R.id.btn_modify_password:
            PasswordModifyDialogIOS dlg = new PasswordModifyDialogIOS(mActivity);
            dlg.show();
            break;
        case R.id.btn_modify_user_info:
            UserInfoModifyDialogIOS dlg_user = new UserInfoModifyDialogIOS(mActivity, true, null);
            dlg_user.show();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserOperateProvider.getInstance().getUserInformation();
    }
}
