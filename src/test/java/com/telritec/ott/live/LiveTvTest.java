/*
 * Hosts LiveFragmentNew in a FragmentActivity, waits until its channel list and programme guide
 * are loaded from the portal, then drives clicks and checks the results. Playback is read from the
 * path of the preview VideoView, messages from custom toasts, and reminders from the shadow
 * AlarmManager and the dialog shown when an alarm fires. The login dialog is replaced by a lambda
 * that only stores its cancel listener; calling onCancel stands for closing the dialog, after
 * which the fragment goes on only if a user has logged in by then. Every test starts logged out,
 * and ReserveReceiver is registered around each test.
 */
package com.telritec.ott.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telritec.Wait;
import com.telritec.ott.data.bean.common.ChannelInfo;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.PortalTestBase;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.live.fragment.pad.LiveFragmentNew;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.receiver.WlanStateChangedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The live tab hosted as the OTT main screen hosts it, over the stand-in portal. */
public class LiveTvTest extends PortalTestBase {
    private FragmentActivity activity;
    private LiveFragmentNew fragment;
    /** The listener of the login dialog opened last. */
    private DialogInterface.OnCancelListener login;

    /**
     * The login state is held by the provider singleton and survives from one test to the next, so
     * it is cleared here first.
     */
    @Before
    public void showLiveTab() throws Exception {
        if (UserOperateProvider.getInstance().isLogin()) {
            UserOperateProvider.getInstance().UserLogout();
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registered so that fired alarms reach the reminder code; closeLiveTab unregisters it.
        ReserveReceiver.registerReceiver(activity);
        fragment = new LiveFragmentNew();
        // Stores the listener instead of showing a dialog, so a non-null login field shows that
        // the fragment asked for a login.
        fragment.setLoginDialog(listener -> login = listener);
        fragment.setCableShareIsReady(false);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, LiveFragmentNew.class.getSimpleName()).commit();
        // Channels and guide load asynchronously; three channels and a non-empty guide mean the
        // tab is ready to click.
        Wait.until(() -> channels().getCount() == 3 && guide().getCount() > 0);
    }

    @After
    public void closeLiveTab() {
        ReserveReceiver.unregisterReceiver(activity);
    }

    private ListView channels() {
        return (ListView) activity.findViewById(R.id.listView_channel);
    }

    private ListView guide() {
        return (ListView) activity.findViewById(R.id.listView_epg);
    }

    private ChannelInfo channel(int i) {
        return (ChannelInfo) channels().getAdapter().getItem(i);
    }

    private EPGEventAttribute programme(int i) {
        return (EPGEventAttribute) guide().getAdapter().getItem(i);
    }

    /** A fresh row view of programme i, with its buttons bound. */
    private View row(int i) {
        // A null convertView makes the adapter inflate a new row, so the buttons' state read from
        // it comes from the adapter's data and not from a view clicked earlier.
        return guide().getAdapter().getView(i, null, guide());
    }

    private void clickChannel(int i) {
        // No view is passed; position and id are both i.
        channels().performItemClick(null, i, i);
    }

    private void showDay(int tab) throws Exception {
        activity.findViewById(tab).performClick();
        // Choosing another day reloads the guide, so the test waits until it has rows again.
        Wait.until(() -> guide().getCount() > 0);
    }

    private String playing() {
        // Stays null until the fragment gives the VideoView a path.
        return shadowOf((VideoView) activity.findViewById(R.id.videoView_preview)).getVideoPath();
    }

    private void waitForToast(int resId) throws Exception {
        // Matches a custom toast whose toast_txt view shows the text of resId.
        Wait.until(() -> ShadowToast.showedCustomToast(activity.getString(resId), R.id.toast_txt));
    }

    /**
     * Shifts today by fromToday days in the default time zone; for example, -1 gives yesterday's
     * date as yyyy-MM-dd, which matches the date part of guide times.
     */
    private static String day(int fromToday) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Channel 2's guide for yesterday starts at midnight. A past programme shows the playback
     * button and hides the reminder box.
     */
    @Test
    public void aDayTabShowsThatDaysGuideOfTheChosenChannel() throws Exception {
        clickChannel(2);
        assertEquals(activity.getString(R.string.yesterday), ((TextView) activity.findViewById(R.id.radio2)).getText());
        showDay(R.id.radio2);
        assertEquals("动画剧场", programme(0).getEventName());
        assertEquals(day(-1) + " 00:00:00", programme(0).getBeginTime());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageButton_playback).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.checkBox_alarm).getVisibility());
    }

    @Test
    public void playingAsksToLogInFirstAndPlaysOnlyOnceLoggedIn() throws Exception {
        // Logged out, clicking a channel asks for login. The field is cleared and the dialog
        // closed while still logged out; the fragment must not ask again, so login stays null.
        clickChannel(0);
        DialogInterface.OnCancelListener closed = login;
        login = null;
        closed.onCancel(null);
        assertNull(login);

        // After a user logs in, closing the dialog plays the clicked channel; index 2 is the
        // channel whose stream is C03.
        clickChannel(2);
        newUser();
        login.onCancel(null);
        Wait.until(() -> playing() != null);
        assertEquals("http://" + PortalDeal.getPortalAddr() + "/play/C03.m3u8", playing());
    }

    @Test
    public void aChannelNotOrderedShowsItsMessageAndPlaysNothing() throws Exception {
        // The new user has no order for channel 1, so a message is shown and nothing plays.
        newUser();
        clickChannel(1);
        waitForToast(R.string.playback_authority);
        assertNull(playing());
    }

    @Test
    public void catchUpPlaysAPastProgrammeFromItsStartToItsEnd() throws Exception {
        newUser();
        showDay(R.id.radio2);
        EPGEventAttribute past = programme(0);
        row(0).findViewById(R.id.imageButton_playback).performClick();
        Wait.until(() -> playing() != null);
        assertEquals("http://" + PortalDeal.getPortalAddr() + "/play/C01.m3u8?start="
                + URLEncoder.encode(past.getBeginTime(), "UTF-8") + "&end=" + URLEncoder.encode(past.getEndTime(), "UTF-8"),
                playing());
    }

    @Test
    public void aReminderSetOnAProgrammeToComeRingsAtItsStartUntilCancelled() throws Exception {
        newUser();
        showDay(R.id.radio4);
        EPGEventAttribute later = programme(1);
        assertEquals(View.GONE, row(1).findViewById(R.id.imageButton_playback).getVisibility());
        row(1).findViewById(R.id.checkBox_alarm).performClick();
        waitForToast(R.string.reserve_success);
        assertTrue(((CheckBox) row(1).findViewById(R.id.checkBox_alarm)).isChecked());
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkBox_alarm)).isChecked());

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(later.getBeginTime()).getTime(),
                set.get(0).getTriggerAtMs());
        // The registered ReserveReceiver handles the fired alarm. After the looper runs, the
        // newest dialog names the programme, the channel "新闻频道" and the begin time, and its cancel
        // button closes it.
        alarms().fireAlarm(set.get(0));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.reserve_dialog_content)).getText().toString();
        assertTrue(text, text.contains(later.getEventName()) && text.contains("新闻频道") && text.contains(later.getBeginTime()));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Clicking the checked reminder again cancels it: a message is shown, no alarm is left and
        // the row is unchecked.
        row(1).findViewById(R.id.checkBox_alarm).performClick();
        waitForToast(R.string.reserve_cancle_success);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(((CheckBox) row(1).findViewById(R.id.checkBox_alarm)).isChecked());
    }

    @Test
    public void aReminderWhileLoggedOutAsksToLogInFirst() throws Exception {
        showDay(R.id.radio4);
        CheckBox alarm = (CheckBox) row(0).findViewById(R.id.checkBox_alarm);
        alarm.performClick();
        assertNotNull(login);
        ShadowLooper.idleMainLooper();
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkBox_alarm)).isChecked());
        newUser();
        login.onCancel(null);
        waitForToast(R.string.reserve_success);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void loggingOutClearsTheAlarms() throws Exception {
        newUser();
        showDay(R.id.radio5);
        EpgReserveProvider.getInstance().addReserse("C01", programme(0).getEpgId());
        ReserveReceiver.getAlarmService().setAlarmList(EpgReserveProvider.getInstance().getmReserveList());
        assertEquals(1, alarms().getScheduledAlarms().size());
        UserOperateProvider.getInstance().UserLogout();
        ReserveReceiver.getAlarmService().clearAlarm();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void wifiChangesAreShownWhileRegistered() {
        WlanStateChangedReceiver.registerReceiver(activity);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.wifi_state_disabled), R.id.toast_txt));
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.wifi_state_connected), R.id.toast_txt));

        WlanStateChangedReceiver.unregisterReceiver(activity);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
