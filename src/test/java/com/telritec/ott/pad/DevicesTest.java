/*
 * Starts two set-top boxes for each test and stores their search addresses in OptPreferences. It
 * then creates the app's MainService and registers its binder, so app code that binds the service
 * and the test's own IManageService reach one instance. Tests drive the Settings fragment, the
 * ManageService singleton and the manager screen, and wait with Wait.until for results that arrive
 * from other threads. tearDown uninits the singleton before it destroys the service and stops the
 * boxes, so the next test's init starts afresh.
 */
package com.telritec.ott.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.database.DataSetObserver;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.client.manage.MainActivity;
import com.dratatix.client.manage.data.StbInfo;
import com.dratatix.client.manage.service.IManageService;
import com.dratatix.client.manage.service.MainService;
import com.telritec.Wait;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.personalcenter.fragment.SettingFragment;
import com.telritec.stubs.StbBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Set-top boxes: Settings, the manager screen and the cable-share callbacks, with two stand-in boxes. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private StbBox living;
    private StbBox study;
    private ServiceController<MainService> controller;
    private IManageService service;

    @Before
    public void setUp() throws Exception {
        living = StbBox.start("Living", "00:0a:01", 0);
        study = StbBox.start("Study", "00:0a:02", 0);
        // The address list is host:port pairs separated by commas, one for each box, and is
        // written before the service starts because the service searches as it starts.
        OptPreferences.getInstance().setString("stbSearchAddress",
                "127.0.0.1:" + living.getSearchPort() + ",127.0.0.1:" + study.getSearchPort());
        startService();
    }

    /** The app's service, which searches as it starts, bound as Android would bind it. */
    private void startService() {
        // Only create() runs; onBind is called directly with a null intent, and the same binder is
        // registered for the MainService component, so bindService from app code returns it.
        controller = Robolectric.buildService(MainService.class).create();
        IBinder binder = controller.get().onBind(null);
        service = IManageService.Stub.asInterface(binder);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), binder);
    }

    @After
    public void tearDown() throws Exception {
        // ManageService is a singleton shared by all tests, so it is uninited before its service
        // is destroyed.
        ManageService.getInstance(RuntimeEnvironment.getApplication()).uninit();
        controller.destroy();
        living.stop();
        study.stop();
    }

    @Test
    public void settingsSaveChoicesAndBindAPickedBoxWhoseStateTheLabelFollows() throws Exception {
        // Written before the fragment is created, so the auto-next box must show it unchecked;
        // auto-login is checked by default, and clicking it stores false.
        OptPreferences.getInstance().setBoolean("CHB_SETTING_AUTO_NEXT", false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ManageService.getInstance(activity).init();
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        ShadowLooper.idleMainLooper();
        View v = fragment.getView();
        CheckBox login = (CheckBox) v.findViewById(R.id.chb_setting_auto_login);
        assertTrue(login.isChecked());
        assertFalse(((CheckBox) v.findViewById(R.id.chb_setting_auto_next)).isChecked());
        login.performClick();
        assertFalse(OptPreferences.getInstance().getBoolean("CHB_SETTING_AUTO_LOGIN", true));
        assertEquals("1.0", text(v, R.id.chb_setting_version));
        assertEquals("", text(v, R.id.chb_setting_bind_stb));

        assertEquals("", text(v, R.id.chb_setting_bind_stb));
        Dialog dialog = boxList(v);
        // Rows are found by name because the two boxes need not be listed in a fixed order.
        // Picking Living closes the dialog, shows a message and makes the label read "Living.1
        // online".
        list(dialog).performItemClick(null, row(list(dialog).getAdapter(), "Living"), 0);
        Wait.until(() -> "Living.1    online".equals(text(v, R.id.chb_setting_bind_stb)));
        assertFalse(dialog.isShowing());
        assertEquals("Set-top box bound", toast());

        // a box that refuses: the dialog stays and says so, and the bound box stays bound
        study.setRefuse(true);
        // With Study refusing, the second dialog stays open, a failure message is shown and the
        // label still names Living.
        Dialog again = boxList(v);
        list(again).performItemClick(null, row(list(again).getAdapter(), "Study"), 0);
        Wait.until(() -> "The set-top box could not be bound".equals(toast()));
        assertTrue(again.isShowing());
        assertEquals("Living.1    online", text(v, R.id.chb_setting_bind_stb));

        // Stopping the bound box turns its label to offline without any click.
        living.stop();
        Wait.until(() -> "Living.1    offline".equals(text(v, R.id.chb_setting_bind_stb)));
    }

    @Test
    public void aSearchThatFindsNoBoxSaysSo() throws Exception {
        // Both boxes are stopped and the service is started again, so its start-up search finds
        // nothing; the select dialog then shows the no-box message.
        living.stop();
        study.stop();
        controller.destroy();
        startService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManageService manage = ManageService.getInstance(activity);
        manage.init();
        ShadowLooper.idleMainLooper();
        manage.searchStb();
        manage.showSelectDialog();
        Wait.until(() -> "No set-top box found".equals(toast()));
    }

    @Test
    public void callbacksAndCableShareFollowBindUnbindAndOffline() throws Exception {
        ManageService manage = ManageService.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        manage.init();
        ShadowLooper.idleMainLooper();
        final List<Integer> got = new ArrayList<Integer>();
        // Each of the three codes adds itself to got when its callback runs, so got records the
        // order of callbacks.
        for (final int what : new int[] { 12288, 12289, 4101 }) {
            manage.registerMsgCallback(what, () -> got.add(what));
        }
        manage.searchStb();
        Wait.until(() -> service.getStbList().size() == 2);
        List<StbInfo> boxes = service.getStbList();

        // The first bind records only 12288 and makes cable share ready.
        service.bindStb(boxes.get(0), "cls", "action", "pkg");
        Wait.until(manage::cableShareIsReady);
        assertEquals(Arrays.asList(12288), got);

        // binding the other box unbinds the first
        service.bindStb(boxes.get(1), "cls", "action", "pkg");
        Wait.until(() -> got.size() == 4);
        assertEquals(Arrays.asList(12288, 4101, 12289, 12288), got);
        assertTrue(manage.cableShareIsReady());
        assertEquals(boxes.get(1).name, manage.getBindStb().name);

        ("Living".equals(boxes.get(1).name) ? living : study).stop();
        // Stopping whichever box was bound second adds one 12289 and makes cable share not ready.
        Wait.until(() -> got.size() == 5);
        assertEquals(12289, (int) got.get(4));
        assertFalse(manage.cableShareIsReady());
    }

    @Test
    public void managerScreenBindsTheClickedBoxKeepsItWhenAnotherRefusesAndDisablesOfflineOnes() throws Exception {
        ActivityController<MainActivity> screenController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = screenController.get();
        ManageService manage = ManageService.getInstance(screen);
        manage.init();
        ShadowLooper.idleMainLooper();
        // One-element arrays let the lambdas change a flag, since they can capture only
        // effectively final locals.
        boolean[] refused = { false };
        manage.registerMsgCallback(MainService.MSG_BIND_FAILED, () -> refused[0] = true);
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        service.searchStb();
        Wait.until(() -> list.getAdapter().getCount() == 2);

        int livingRow = row(list.getAdapter(), "Living");
        // Clicking Living binds it and starts LiveFrameActivity from the manager screen.
        list.performItemClick(null, livingRow, livingRow);
        Wait.until(() -> service.getBindStb() != null && manage.cableShareIsReady());
        assertEquals("Living", service.getBindStb().name);
        assertEquals("com.telritec.ott.live.activity.LiveFrameActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A refused bind triggers the MSG_BIND_FAILED callback; Living stays bound with isSelect
        // 1, and cable share stays ready.
        study.setRefuse(true);
        int studyRow = row(list.getAdapter(), "Study");
        list.performItemClick(null, studyRow, studyRow);
        Wait.until(() -> refused[0]);
        assertEquals("Living", service.getBindStb().name);
        assertEquals(1, service.getBindStb().isSelect);
        assertTrue(manage.cableShareIsReady());

        // After Study stops, a new search keeps its row but disables it, while Living's row stays
        // enabled.
        study.stop();
        service.searchStb();
        Wait.until(() -> !list.getAdapter().isEnabled(row(list.getAdapter(), "Study")));
        assertTrue(list.getAdapter().isEnabled(row(list.getAdapter(), "Living")));

        // a closed screen no longer follows the boxes (unbinding calls no onServiceDisconnected on Android)
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Once the screen is destroyed, the observer is added to its adapter. Living going offline
        // must change cable share without notifying that adapter.
        screenController.destroy();
        boolean[] updated = { false };
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updated[0] = true;
            }
        });
        living.stop();
        Wait.until(() -> !manage.cableShareIsReady());
        assertFalse(updated[0]);
    }

    /** Opens the box list of Settings once it lists both boxes. */
    private static Dialog boxList(View settings) throws Exception {
        // Clicking the box item opens a dialog; the test waits until its list shows both boxes.
        settings.findViewById(R.id.stb_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Wait.until(() -> list(dialog).getAdapter().getCount() == 2);
        return dialog;
    }

    private static ListView list(Dialog dialog) {
        // The box list is the first child of the dialog's dialogContext.
        return (ListView) ((ViewGroup) dialog.findViewById(R.id.dialogContext)).getChildAt(0);
    }

    /**
     * Linear search by box name; an AssertionError is thrown when no row has that name.
     */
    private static int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((StbInfo) adapter.getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, otherwise the text of toast_txt in the latest
        // toast's custom view.
        return toast == null ? null : text(toast.getView(), R.id.toast_txt);
    }
}
