package com.telritec.ott.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragment extends Fragment {

    /** The fragment that was resumed last. */
    public static Fragment TOP_FRAGMENT;

    protected String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        TOP_FRAGMENT = this;
    }

    /** Goes back to what was shown before this screen. */
    public void onBackPress() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    public Context getContext() {
        return getActivity();
    }
}
