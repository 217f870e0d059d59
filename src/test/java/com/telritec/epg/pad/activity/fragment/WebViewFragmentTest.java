/*
 * Hosts WebViewFragment in a plain FragmentActivity under the "TOP" tag and checks three things:
 * its title, the JavaScript bridge that starts playback in VideoActivity, and the title surviving
 * recreation of the activity.
 */
package com.telritec.epg.pad.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.telritec.ott.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void pageShowsItsTitleAndPlaysAVideoInTheVideoActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        // as the EPG screen opens the mall page
        WebViewFragment mall = new WebViewFragment("http://mall.example/app_jump.html?ver=1", "可美商城");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall, "TOP").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("可美商城", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());

        WebView page = (WebView) activity.findViewById(R.id.webViewKeMei);
        ((WebViewFragment) shadowOf(page).getJavascriptInterface("OttJsInject")).play("http://mall.example/v/1.mp4", "新品发布");
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the system makes the activity anew (a configuration change) and restores the page
        controller.recreate();
        assertEquals("可美商城", ((TextView) controller.get().findViewById(R.id.textViewTitle)).getText().toString());
    }
}
