/*
 * Base FragmentActivity giving each subclass a LOG_TAG of its class name.
 */
package com.telritec.ott.common.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    protected String LOG_TAG = getClass().getSimpleName();
}
