/*
 * Builds the settings screen. Two checkboxes are saved as booleans in OptPreferences, a label
 * shows the installed version name, and another label shows the set-top box bound through
 * ManageService. onCreateView builds the box label once, then clears ManageService's callbacks and
 * registers one callback under several service message codes; that callback rebuilds the same
 * label. onDestroyView clears the callbacks again. Tapping the box row starts a search and opens
 * the selection dialog. onCheckedChanged maps each checkbox id to its preference key and stores
 * the new state.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.dratatix.client.manage.data.StbInfo;
import com.dratatix.client.manage.service.MainService;

public class SettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_center_setting_layout, container, false);
        OptPreferences prefrence = OptPreferences.getInstance();

        CheckBox chb_auto_login = (CheckBox) v.findViewById(R.id.chb_setting_auto_login);
        // The listener is attached before setChecked, so restoring the saved value also runs
        // onCheckedChanged and writes that value back. A key that was never saved defaults to
        // true.
        chb_auto_login.setOnCheckedChangeListener(this);
        chb_auto_login.setChecked(prefrence.getBoolean("CHB_SETTING_AUTO_LOGIN", true));

        CheckBox chb_auto_next = (CheckBox) v.findViewById(R.id.chb_setting_auto_next);
        chb_auto_next.setOnCheckedChangeListener(this);
        chb_auto_next.setChecked(prefrence.getBoolean("CHB_SETTING_AUTO_NEXT", true));

        TextView version_tv = (TextView) v.findViewById(R.id.chb_setting_version);
        try {
            PackageManager manager = this.getContext().getPackageManager();
            // Flag 0 asks for no extra package details. If the name is not found, the exception is
            // printed and the version label keeps its layout text.
            PackageInfo info = manager.getPackageInfo(this.getContext().getPackageName(), 0);
            version_tv.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final TextView chb_stb_tx = (TextView) v.findViewById(R.id.chb_setting_bind_stb);
        StbInfo stb = ManageService.getInstance(getActivity()).getBindStb();
        if (stb != null) {
            StringBuffer buffer = new StringBuffer(stb.name);
            buffer.append(stb.ip.substring(stb.ip.lastIndexOf('.'))).append("    ");

            // The box counts as online only when both isOnline and isSelect are positive; anything
            // else shows the offline text.
            if (stb.isOnline > 0 && stb.isSelect > 0) {
                buffer.append(getResources().getString(R.string.chb_setting_stb_online));
            } else {
                buffer.append(getResources().getString(R.string.chb_setting_stb_offline));
            }

            chb_stb_tx.setText(buffer);
        } else {
            // With no bound box, the label is cleared.
            chb_stb_tx.setText("");
        }

        v.findViewById(R.id.stb_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageService.getInstance(getActivity()).searchStb();
                ManageService.getInstance(getActivity()).showSelectDialog();
            }
        });

        // The callback repeats the label build on the final chb_stb_tx reference. It reads
        // resources through getActivity(), so it relies on the fragment still being attached when
        // a message arrives.
        ManageService.MsgCallback callback = new ManageService.MsgCallback() {
            @Override
            public void callback() {
                StbInfo stb = ManageService.getInstance(getActivity()).getBindStb();
                if (stb != null) {
                    StringBuffer buffer = new StringBuffer(stb.name);
                    buffer.append(stb.ip.substring(stb.ip.lastIndexOf('.'))).append("    ");

                    if (stb.isOnline > 0 && stb.isSelect > 0) {
                        buffer.append(getActivity().getResources().getString(R.string.chb_setting_stb_online));
                    } else {
                        buffer.append(getActivity().getResources().getString(R.string.chb_setting_stb_offline));

                        // Only in the offline case, the callback also reports offline to the
                        // remote service with the application's package name, then logs the
                        // service's bound box. A RemoteException is printed and the label is still
                        // updated.
                        try {
                            ManageService.getInstance(getActivity()).getService().offline("", "", AvitApplication.getAppInstance().getPackageName());
                            AvitLog.i(LOG_TAG, "~~~settingframent_callback:" + ManageService.getInstance(getActivity()).getService().getBindStb().toString());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    chb_stb_tx.setText(buffer);
                } else {
                    chb_stb_tx.setText("");
                }
            }
        };
        // refresh the bound set-top box label on every service state message
        ManageService.getInstance(getActivity()).clearCallback();
        // The same callback object is registered under each code in turn. The clearCallback call
        // just before this drops any callbacks still registered from an earlier view.
        ManageService.getInstance(getActivity()).registerMsgCallback(MainService.MSG_BIND_FAILED, callback);
        ManageService.getInstance(getActivity()).registerMsgCallback(MainService.MSG_BIND_SUCCESS, callback);
        ManageService.getInstance(getActivity()).registerMsgCallback(MainService.MSG_UNBIND, callback);
        ManageService.getInstance(getActivity()).registerMsgCallback(MainService.MSG_OFFLINE, callback);
        ManageService.getInstance(getActivity()).registerMsgCallback(MainService.MSG_ONLINE, callback);
        ManageService.getInstance(getActivity()).registerMsgCallback(4098, callback);
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The key stays empty for any id not matched below, and then nothing is saved.
        String key = "";

        switch (id) {
        case R.id.chb_setting_auto_login:
            key = "CHB_SETTING_AUTO_LOGIN";
            break;
        case R.id.chb_setting_auto_next:
            key = "CHB_SETTING_AUTO_NEXT";
            break;
        }

        if (key.length() > 0) {
            OptPreferences.getInstance().setBoolean(key, isChecked);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the callbacks hold this fragment; onCreateView registers them again
        ManageService.getInstance(getActivity()).clearCallback();
    }
}
