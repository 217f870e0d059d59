package com.telritec.ott.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.telritec.epg.pad.activity.MainFrameActivity;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.activity.MainFrameActivityNew;

/**
 * The launcher: the first-run guide the first time, and after that straight to the EPG or the OTT
 * main screen, as the setting use_EPG_server says.
 */
public class GuideActivity extends Activity {

    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OptPreferences pref = OptPreferences.getInstance();
        if (!pref.getBoolean("first_time_open_app", true)) {
            startActivity(new Intent(this, pref.getBoolean("use_EPG_server", true)
                    ? MainFrameActivity.class : MainFrameActivityNew.class));
            finish();
            return;
        }
        vp = (ViewPager) getLayoutInflater().inflate(R.layout.guide, null);
        setContentView(vp);
        vp.setAdapter(new NewPageAdapter(this));
    }
}
