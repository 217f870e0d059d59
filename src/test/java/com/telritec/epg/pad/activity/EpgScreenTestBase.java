package com.telritec.epg.pad.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatix.client.manage.service.MainService;
import com.telritec.Wait;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.data.provider.start.NetWorkProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.receiver.WlanStateChangedReceiver;
import com.telritec.stubs.EpgServer;
import com.telritec.stubs.PortalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The EPG app started as the guide starts it, over the stand-in EPG server and portal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class EpgScreenTestBase {
    static EpgServer epg;
    static PortalServer portal;
    private static int devices;
    private ServiceController<MainService> box;
    ActivityController<MainFrameActivity> screen;
    MainFrameActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        epg = EpgServer.start(0);
        portal = PortalServer.start(0);
    }

    @AfterClass
    public static void stopServers() {
        epg.stop();
        portal.stop();
    }

    /** A device not registered yet, with its TV number, and nobody logged in. */
    @Before
    public void newDevice() throws Exception {
        OptPreferences pref = OptPreferences.getInstance();
        pref.setString("epgAddress", "http://127.0.0.1:" + epg.getPort() + "/Epg");
        pref.setString("ipAddress", "127.0.0.1:" + portal.getPort());
        pref.setString("UUID", "device" + ++devices);
        pref.setString("tvn_code", "tvn" + devices);
        pref.setString("tvn_pwd", "e10adc3949ba59abbe56e057f20f883e"); // MD5 of 123456
        RuntimeEnvironment.getApplication().onCreate(); // the app's process starts with these settings
        if (UserOperateProvider.getInstance().isLogin()) {
            UserOperateProvider.getInstance().UserLogout();
        }
        NetWorkProvider.getInstance().release();
        box = Robolectric.buildService(MainService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), box.get().onBind(null));
    }

    /** Leaves what the screen's onDestroy would, but for its end of the process. */
    @After
    public void unbindBox() throws Exception {
        Wait.forAppThreads(); // no work of this test's screens reaches the next test
        if (activity != null) {
            ReserveReceiver.unregisterReceiver(activity);
            WlanStateChangedReceiver.unregisterReceiver(activity);
        }
        ManageService.getInstance(RuntimeEnvironment.getApplication()).uninit();
        box.destroy();
    }

    /** Starts the app and waits for the tab it opens (never destroyed: its onDestroy may end the process). */
    MainFrameActivity start() throws Exception {
        screen = Robolectric.buildActivity(MainFrameActivity.class).setup();
        activity = screen.get();
        Wait.until(() -> top() != null && UserOperateProvider.getInstance().isLogin());
        return activity;
    }

    /** The screen opened, the user leaves it a moment (the app pauses) while its loads end, and comes back. */
    void leaveAWhile() throws Exception {
        activity.getSupportFragmentManager().executePendingTransactions();
        screen.pause();
        Wait.forAppThreads();
        screen.resume();
    }

    static void logout() throws Exception {
        UserOperateProvider.getInstance().UserLogout();
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Fragment top() {
        return fragment("TOP");
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static boolean toast(String text) {
        return ShadowToast.showedCustomToast(text, R.id.toast_txt);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a finger from fromY to toY on the view and lets go. */
    static void drag(ViewGroup view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int step = toY > fromY ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    static boolean shown(View v) {
        return v.isShown();
    }

    /** The fragment in the child container of parent. */
    static Fragment child(Fragment parent) {
        return parent.getChildFragmentManager().findFragmentById(R.id.child);
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The titles the grid shows. */
    static List<String> titles(AdapterView<?> grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(text(grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView)));
        }
        return titles;
    }

    /** The page fragment at position of a HorizontalScrollMenu. */
    static Fragment page(View menu, int position) {
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vp_content);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Logs the device's user in at the login dialog now showing (the password its TV number's). */
    static void logInAtTheDialog() throws Exception {
        Dialog login = dialog();
        assertTrue(login instanceof LoginDialogIOS && login.isShowing());
        ((EditText) login.findViewById(R.id.edt_login_password)).setText("123456");
        login.findViewById(R.id.button2).performClick();
        Wait.until(() -> UserOperateProvider.getInstance().isLogin() && !login.isShowing());
    }
}
