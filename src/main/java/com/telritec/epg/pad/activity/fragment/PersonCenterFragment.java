package com.telritec.epg.pad.activity.fragment;

import android.support.v4.app.Fragment;

import com.telritec.ott.pad.R;
import com.telritec.ott.pad.activity.fragment.CenterFragment;

/**
 * The EPG app's user centre: the OTT centre's tabs, with this app's local catch-up play records
 * and its message list.
 */
public class PersonCenterFragment extends CenterFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.epg_personal_center_layout;
    }

    @Override
    protected Fragment newPlayingRecordFragment() {
        return new PersonUserPlayingRecordFragment();
    }

    @Override
    protected Fragment newMessageFragment() {
        return new PersonMessageCenterFragment();
    }
}
