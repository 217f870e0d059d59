/*
 * Drives the user centre screens through a bare FragmentActivity that copies a main screen's title
 * icons and content frame, against the portal that PortalTestBase serves. Each test arranges
 * users, bookmarks, orders, reminders, play records or messages through the providers first, then
 * opens the centre and clicks its tabs, dialogs and rows. Its checks cover the resulting views,
 * toasts, alerts, started activities and scheduled alarms. Provider state is shared singleton
 * state, so the @Before method logs out before every test. Network work finishes off the main
 * thread, so checks poll with Wait.until instead of asserting straight away.
 */
package com.telritec.ott.pad.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telritec.Wait;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.pad.activity.fragment.PersonCenterFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.common.EpgBeans;
import com.telritec.ott.data.bean.operation.Messages;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_channel_epg;
import com.telritec.ott.data.portal.req.json_play_record;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.PortalTestBase;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.movie.DetailProvider.DetailInfo;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfMessageProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.activity.fragment.CenterFragment;
import com.telritec.ott.pad.movie.DetailFragment;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.personalcenter.dialog.MessageContentDialog;
import com.telritec.ott.pad.personalcenter.dialog.PasswordResetDialogIOS;
import com.telritec.ott.pad.personalcenter.dialog.UserRegisterDialogIOS;
import com.telritec.ott.player.PlayerActivityEPG;
import com.telritec.ott.player.PlayerActivityIOS;
import com.telritec.stubs.EpgServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;

/** The user centre hosted as the main screens host it, over the stand-in portal. */
public class CenterTest extends PortalTestBase {
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz01234";
    /**
     * Static, so the counter keeps growing across every test in the run and each generated name
     * ("centre1", "newcomer2", ...) is new.
     */
    private static int users;
    /**
     * Null until open runs; closeHost checks for that before unregistering.
     */
    private FragmentActivity host;

    /**
     * Provider login state outlives a test, so each test starts logged out; getIndex is called
     * before isLogin is checked.
     */
    @Before
    public void logOut() throws Exception {
        UserOperateProvider.getInstance().getIndex();
        if (UserOperateProvider.getInstance().isLogin()) {
            UserOperateProvider.getInstance().UserLogout();
        }
    }

    /**
     * Undoes the receiver registration done in open, and only when open actually built a host.
     */
    @After
    public void closeHost() {
        if (host != null) {
            ReserveReceiver.unregisterReceiver(host);
        }
    }

    /** A main screen, its title bar's icons and content area, with the centre put over it as onCenterClick does. */
    private void open(Fragment centre) {
        // setup() runs the activity through create, start and resume, so fragment transactions can
        // commit at once.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(host);
        // Plain views carrying the title bar ids at zero size, so lookups of those ids find a view
        // even though nothing draws.
        for (int id : new int[] { R.id.iv_title_logo, R.id.ImageButtonSerach1, R.id.imageButtonCenter1, R.id.ImageButtonHistory1 }) {
            View icon = new View(host);
            icon.setId(id);
            screen.addView(icon, 0, 0);
        }
        FrameLayout content = new FrameLayout(host);
        content.setId(R.id.content);
        // The content frame fills the screen, giving list rows room to be laid out and measured.
        screen.addView(content, new LinearLayout.LayoutParams(-1, -1));
        host.setContentView(screen);
        // Undone in closeHost.
        ReserveReceiver.registerReceiver(host);
        centre(centre);
    }

    /** The centre put over the content as onCenterClick does. */
    private void centre(Fragment centre) {
        // Added to the back stack so popping it brings back whatever the content held before; the
        // looper idle runs the posted commit so the fragment's views exist when the caller
        // continues.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content, centre).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
    }

    /** Registers a user with the first security question, which logs them in. */
    private String register() throws Exception {
        // Pre-increment makes the first name "centre1".
        String name = "centre" + ++users;
        // The password goes in as its MD5 digest; the question text comes from the same resource
        // the dialogs use, and the answer "Li" is the one the reset test enters.
        json_user_register req = new json_user_register(name, Md5Tool.stringToMD5(PASSWORD), "2", "Nick", "tvn", "tvnpw",
                "android_pad", null, app().getString(R.string.personal_question_my_name), "Li");
        req.setEmail("a@b.cn");
        // Registering also logs the user in, so callers that need a logged-out start call
        // UserLogout afterwards.
        UserOperateProvider.getInstance().UserRegister(req);
        return name;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private void click(int id) {
        // Runs the posted work after the click so the views reflect it before the next check.
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int visibility(int id) {
        return host.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Each new dialog becomes the latest, so callers capture a dialog in a local before
        // opening another one.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void done(Dialog d) {
        // Every dialog used here has its confirm button under this id.
        d.findViewById(R.id.button2).performClick();
    }

    private void waitForToast(int resId) throws Exception {
        waitForToast(host.getString(resId));
    }

    private static void waitForToast(String text) throws Exception {
        // Waits for a custom toast whose toast_txt view shows the text, then clears the toast
        // record so a later wait for the same text cannot match this one.
        Wait.until(() -> ShadowToast.showedCustomToast(text, R.id.toast_txt));
        ShadowToast.reset();
    }

    private int alarms() {
        // Reminder tests count scheduled alarms on the shadow AlarmManager; each kept reminder is
        // expected to add one.
        return shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void loggedOutTheReminderShowsItsButtonOpensLoginAndOnlySettingsOpen() throws Exception {
        // Nobody is logged in here, so the login reminder covers the centre and the personal
        // container stays hidden.
        open(new CenterFragment());
        assertEquals(View.VISIBLE, visibility(R.id.user_center_unlogin_remind));
        assertEquals(View.GONE, visibility(R.id.personal_center_container));
        assertEquals(host.getString(R.string.user_center_title), text(R.id.tv_personal_title));

        // The settings tab is the only one that hides the reminder while logged out.
        click(R.id.rbtn_setting);
        assertEquals(View.GONE, visibility(R.id.user_center_unlogin_remind));
        assertEquals("1.0", text(R.id.chb_setting_version));
        // Both boxes start checked; one click each must leave false stored, which the asserts read
        // with true as the fallback.
        host.findViewById(R.id.chb_setting_auto_login).performClick();
        host.findViewById(R.id.chb_setting_auto_next).performClick();
        assertFalse(OptPreferences.getInstance().getBoolean("CHB_SETTING_AUTO_LOGIN", true));
        assertFalse(OptPreferences.getInstance().getBoolean("CHB_SETTING_AUTO_NEXT", true));

        // Any other tab brings the reminder back.
        click(R.id.rbtn_storeup);
        assertEquals(View.VISIBLE, visibility(R.id.user_center_unlogin_remind));
        assertEquals(View.GONE, visibility(R.id.personal_center_container));

        click(R.id.btn_personal_click_login);
        assertTrue(dialog() instanceof LoginDialogIOS);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void loginRefusesBadInputAndAWrongPasswordThenOpensTheProfileAndSetsTheReminders() throws Exception {
        open(new CenterFragment());
        // Registering logs in, so tomorrow's second event on C01 is reserved for this user before
        // logging out again.
        String name = register();
        EPGEventAttribute show = PortalDeal.getDataObject(new json_channel_epg("C01", LocalDate.now().plusDays(1).toString()),
                EpgBeans.class).getListOfEpg().get(1);
        EpgReserveProvider.getInstance().addReserse("C01", show.getEpgId());
        UserOperateProvider.getInstance().UserLogout();

        click(R.id.btn_personal_click_login);
        Dialog login = dialog();
        // The login dialog opens with the last user's name filled in.
        assertEquals(name, ((EditText) login.findViewById(R.id.edt_login_user_name)).getText().toString());
        // Cleared fields are checked before any request: the empty submit, then a too-long name,
        // then a too-long password, each gives its own toast.
        done(login);
        waitForToast(R.string.personal_tips_account_not_null);
        type(login, R.id.edt_login_user_name, LONG);
        type(login, R.id.edt_login_password, PASSWORD);
        done(login);
        waitForToast(R.string.personal_tips_username_is_out_of_border);
        type(login, R.id.edt_login_user_name, name);
        type(login, R.id.edt_login_password, LONG);
        done(login);
        waitForToast(R.string.personal_tips_password_is_out_of_border);

        // A wrong password does reach the portal; its refusal arrives as an alert over the login
        // dialog, which stays open, and no alarm is set yet.
        type(login, R.id.edt_login_password, "secret2");
        done(login);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(host.getString(R.string.user_not_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(login.isShowing());
        assertEquals(0, alarms());

        // With the right password the dialog closes, the profile shows, and the reminder made
        // earlier is scheduled again as the one alarm.
        type(login, R.id.edt_login_password, PASSWORD);
        done(login);
        Wait.until(() -> !login.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.personal_center_container));
        assertEquals(name, text(R.id.tv_user_info_account));
        assertEquals(1, alarms());
    }

    /** The register dialog with every field valid but {@code field}, which gets {@code value}. */
    private void register(Dialog d, String name, int field, String value) {
        type(d, R.id.edt_register_user_name, name);
        type(d, R.id.edt_register_password, PASSWORD);
        type(d, R.id.edt_register_affirm_password, PASSWORD);
        type(d, R.id.edt_register_nick_name, "Nick");
        type(d, R.id.edt_register_tvn, "tvn");
        type(d, R.id.edt_register_tvn_password, "tvnpw");
        type(d, R.id.edt_register_email, "a@b.cn");
        type(d, R.id.edt_register_answer, "Li");
        ((EditText) d.findViewById(R.id.spinner_register_question)).setText(host.getString(R.string.personal_question_my_name));
        if (field != 0) {
            type(d, field, value);
        }
        done(d);
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndLogsInANewUser() throws Exception {
        open(new CenterFragment());
        click(R.id.btn_personal_click_login);
        dialog().findViewById(R.id.btn_dialog_register).performClick();
        Dialog d = dialog();
        assertTrue(d instanceof UserRegisterDialogIOS);
        String name = "newcomer" + ++users;
        // Each row holds the field, the bad value and the toast expected for it; because
        // register(d, ...) refills the whole form every time, each row tests its check alone.
        Object[][] checks = { { R.id.edt_register_user_name, LONG, R.string.personal_tips_username_length_out },
                { R.id.edt_register_password, "12345", R.string.personal_tips_password_length_than_six },
                { R.id.edt_register_password, LONG, R.string.personal_tips_password_length_out },
                { R.id.edt_register_affirm_password, "secret2", R.string.dialog_register_password_check },
                { R.id.edt_register_tvn_password, LONG + LONG + "abc", R.string.personal_tips_tvn_password_length_out },
                { R.id.edt_register_email, "", R.string.dialog_register_toast_empty },
                { R.id.edt_register_nick_name, LONG, R.string.personal_tips_nickname_length_out },
                { R.id.edt_register_email, LONG + LONG + "@b.cn", R.string.personal_tips_email_length_out },
                { R.id.edt_register_email, "a.b.cn", R.string.personal_tips_email_incorrect },
                { R.id.edt_register_answer, LONG + LONG + LONG + LONG, R.string.personal_tips_answer_length_out } };
        // The dialog stays open after each refused submit, so the same dialog is reused for every
        // row.
        for (Object[] check : checks) {
            register(d, name, (Integer) check[0], (String) check[1]);
            waitForToast((Integer) check[2]);
        }
        // With no bad field the user is registered and logged in: success toast, closed dialog,
        // and a profile showing the name and the sex_b label.
        register(d, name, 0, null);
        waitForToast(R.string.personal_tips_register_success);
        assertFalse(d.isShowing());
        assertEquals(name, text(R.id.tv_user_info_account));
        assertEquals(host.getString(R.string.sex_b), text(R.id.tv_user_info_sex));
    }

    @Test
    public void registeringAnExistingNameWithAnotherPasswordShowsTheServersAnswer() throws Exception {
        open(new CenterFragment());
        String name = register();
        UserOperateProvider.getInstance().UserLogout();
        click(R.id.btn_personal_click_login);
        dialog().findViewById(R.id.btn_dialog_register).performClick();
        Dialog d = dialog();
        // A mismatched confirmation is caught locally first; then both password fields are set to
        // "secret2" so the request reaches the portal.
        register(d, name, R.id.edt_register_affirm_password, "secret2");
        waitForToast(R.string.dialog_register_password_check);
        type(d, R.id.edt_register_password, "secret2");
        done(d);
        // The portal's own message for a taken name with a different password is shown as the
        // toast text, the dialog stays open and nobody is logged in.
        waitForToast("wrong user name or password");
        assertTrue(d.isShowing());
        assertFalse(UserOperateProvider.getInstance().isLogin());
    }

    @Test
    public void resetChecksItsFieldsThenTheNewPasswordLogsInNextTime() throws Exception {
        open(new CenterFragment());
        String name = register();
        UserOperateProvider.getInstance().UserLogout();
        click(R.id.btn_personal_click_login);
        dialog().findViewById(R.id.tv_login_reset_password).performClick();
        Dialog d = dialog();
        assertTrue(d instanceof PasswordResetDialogIOS);
        type(d, R.id.edt_reset_user_name, name);
        // Only the name is filled, which gives the "username or password not null" toast.
        done(d);
        waitForToast(R.string.personal_tips_username_password_is_not_null);
        ((EditText) d.findViewById(R.id.spinner_register_question)).setText(host.getString(R.string.personal_question_my_name));
        type(d, R.id.edt_reset_answer, LONG + LONG + LONG + LONG);
        done(d);
        waitForToast(R.string.personal_tips_answer_length_out);
        type(d, R.id.edt_reset_user_name, LONG);
        type(d, R.id.edt_reset_answer, "Li");
        done(d);
        waitForToast(R.string.personal_tips_username_length_out);
        type(d, R.id.edt_reset_user_name, name);
        // A valid but wrong answer reaches the portal, whose message comes back as the toast while
        // the dialog stays open.
        type(d, R.id.edt_reset_answer, "Wang");
        done(d);
        waitForToast("wrong answer to the question");
        assertTrue(d.isShowing());

        type(d, R.id.edt_reset_answer, "Li");
        done(d);
        // The right answer closes the reset dialog and opens another whose first dialogContext
        // child holds the init_pwd text.
        Wait.until(() -> !d.isShowing());
        assertEquals(host.getString(R.string.init_pwd), ((TextView) ((ViewGroup) dialog().findViewById(R.id.dialogContext)).getChildAt(0)).getText());
        // Logging in with no UserInfo argument now succeeds, with response code 200, and the
        // provider holds the same user.
        assertEquals(200, (int) UserOperateProvider.getInstance().UserLogin(null, "android_pad").getResponseCode());
        assertEquals(name, UserOperateProvider.getInstance().getUserInformation().getUserName());
    }

    @Test
    public void profileShowsTheUserAndAPickedPictureGoesToThePortal() throws Exception {
        // Registering before open means the centre opens already logged in.
        String name = register();
        open(new CenterFragment());
        assertEquals(name, text(R.id.tv_user_info_account));
        // With register()'s arguments the profile shows the sex_g label and the women's picture.
        assertEquals(host.getString(R.string.sex_g), text(R.id.tv_user_info_sex));
        assertEquals("Nick", text(R.id.tv_user_info_nickname));
        assertEquals("a@b.cn", text(R.id.tv_user_info_email));
        ImageView head = (ImageView) host.findViewById(R.id.iv_modify_head_image);
        assertEquals(R.drawable.account_image_women, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, visibility(R.id.btn_logout));

        // Clicking the head opens a picture list; item 0 switches the picture to the men's
        // drawable.
        head.performClick();
        ListView pictures = (ListView) dialog().findViewById(R.id.lv_change_head_picture);
        pictures.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.account_image_men, shadowOf(head.getDrawable()).getCreatedFromResId());
        // The chosen picture reaches the portal as its resource id in decimal, read back as the
        // logo URL from a fresh login.
        String logo = "" + R.drawable.account_image_men;
        Wait.until(() -> logo.equals(UserOperateProvider.getInstance().UserLogin(null, "android_pad").getUserInfo().getLogoUrl()));

        centre(new CenterFragment()); // My account again, then Home: a tab pops the back stack and replaces the content
        // Two pops undo both centre transactions, and the final replace without back stack leaves
        // a plain fragment, so no account view may remain in the window.
        host.getSupportFragmentManager().popBackStack();
        host.getSupportFragmentManager().popBackStack();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content, new Fragment()).commit();
        ShadowLooper.idleMainLooper();
        assertNull(host.findViewById(R.id.tv_user_info_account));
    }

    @Test
    public void nicknameEmailAndPasswordChangeThroughTheirDialogs() throws Exception {
        String name = register();
        open(new CenterFragment());
        click(R.id.btn_modify_user_info);
        Dialog info = dialog();
        // Submitting the untouched info dialog is refused with a toast asking for correct info.
        done(info);
        waitForToast(R.string.personal_input_correct_info);
        type(info, R.id.edt_midify_info_nick_name, "小明");
        type(info, R.id.edt_modify_info_email, "ming@b.cn");
        done(info);
        // The profile updates once the portal answers, so the test waits on the email text before
        // checking the nickname.
        Wait.until(() -> "ming@b.cn".equals(text(R.id.tv_user_info_email)));
        assertEquals("小明", text(R.id.tv_user_info_nickname));
        assertFalse(info.isShowing());

        click(R.id.btn_modify_password);
        Dialog password = dialog();
        // A wrong old password is rejected by the portal with its own message; the test then
        // reopens the dialog with a fresh click.
        type(password, R.id.edt_midify_old_password, "secret2");
        type(password, R.id.edt_modify_new_password, "secret3");
        type(password, R.id.edt_modify_affirm_password, "secret3");
        done(password);
        waitForToast("wrong password");
        click(R.id.btn_modify_password);
        Dialog again = dialog();
        type(again, R.id.edt_midify_old_password, PASSWORD);
        type(again, R.id.edt_modify_new_password, "secret3");
        // New and confirmation differ, which the code reports with the personal_tips_password_same
        // toast.
        type(again, R.id.edt_modify_affirm_password, "secret4");
        done(again);
        waitForToast(R.string.personal_tips_password_same);
        type(again, R.id.edt_modify_affirm_password, "secret3");
        done(again);
        waitForToast(R.string.personal_tips_modify_password_success);
        // A login with the new password in a UserInfo must return 200.
        UserInfo typed = new UserInfo();
        typed.setUserName(name);
        typed.setPassword("secret3");
        assertEquals(200, (int) UserOperateProvider.getInstance().UserLogin(typed, "android_pad").getResponseCode());
    }

    /**
     * Wraps base-class film data in a DetailInfo, which is what bookmarkMovie.getData takes.
     */
    private static DetailInfo info(String assetId) {
        DetailInfo info = new DetailInfo();
        info.info = film(assetId);
        return info;
    }

    /** The tab's grid or list once it shows {@code count} rows. */
    private AbsListView rows(int tab, int list, int count) throws Exception {
        click(tab);
        AbsListView view = (AbsListView) host.findViewById(list);
        Wait.until(() -> view.getAdapter().getCount() == count && view.getChildCount() == count);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesListPostersThatOpenTheDetailAndDeleteModeRemovesOne() throws Exception {
        register();
        // Bookmarked in this order; the grid lists m202 first, as the detail check below shows.
        DetailProvider.getInstance().bookmarkMovie.getData(info("m202"));
        DetailProvider.getInstance().bookmarkMovie.getData(info("m101"));
        open(new CenterFragment());
        AbsListView grid = rows(R.id.rbtn_storeup, R.id.gv_user_poster_record, 2);
        assertEquals(host.getString(R.string.title_storeup), text(R.id.tv_user_poster_grid));
        assertEquals("青春不散场", text(grid.getChildAt(0), R.id.tv_user_center_name));
        // Outside delete mode each row hides its delete button.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ibtn_del_poster).getVisibility());

        // Clicking a poster replaces the content with a DetailFragment whose arguments carry the
        // film.
        grid.getChildAt(0).findViewById(R.id.iv_user_center_poster).performClick();
        ShadowLooper.idleMainLooper();
        Fragment detail = host.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(detail instanceof DetailFragment);
        assertEquals("m202", ((DataMovieInfo) detail.getArguments().get(DetailFragment.DATA_TRANSLATE)).getAssetId());
        host.getSupportFragmentManager().popBackStackImmediate();

        // the first row's view recycled for the second film opens that film, and the screen's state can be saved
        grid.getAdapter().getView(1, grid.getChildAt(0), grid).findViewById(R.id.iv_user_center_poster).performClick();
        ShadowLooper.idleMainLooper();
        detail = host.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("m101", ((DataMovieInfo) detail.getArguments().get(DetailFragment.DATA_TRANSLATE)).getAssetId());
        Bundle state = new Bundle();
        // Saving the host's state and writing the bundle into a Parcel fails if anything saved
        // cannot be parcelled.
        ReflectionHelpers.callInstanceMethod(host, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
        Parcel.obtain().writeBundle(state);
        // After a state save FragmentManager refuses back stack changes with an
        // IllegalStateException; marking the state not saved lets the next pop run as if the
        // screen had returned to the front.
        ReflectionHelpers.callInstanceMethod(host.getSupportFragmentManager(), "noteStateNotSaved"); // back at the front
        host.getSupportFragmentManager().popBackStackImmediate();

        // Delete mode shows the row delete buttons; deleting row 0 leaves the other film.
        click(R.id.btn_user_poster_del);
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).findViewById(R.id.ibtn_del_poster).performClick();
        Wait.until(() -> grid.getChildCount() == 1);
        assertEquals("江湖夜雨", text(grid.getChildAt(0), R.id.tv_user_center_name));
        // The provider caches its list, so each poll forces a refresh before counting what the
        // portal still holds.
        Wait.until(() -> {
            ListOfImageProvider.getInstance().movieProvider.setUpdate(true);
            return ListOfImageProvider.getInstance().movieProvider.getList().size() == 1;
        });
        assertEquals("m101", ListOfImageProvider.getInstance().movieProvider.getList().get(0).getMovieInfo().getAssetId());
    }

    @Test
    public void ordersShowTheProductAndItsPrice() throws Exception {
        register();
        giveOrder("vip");
        giveOrder("single5");
        open(new CenterFragment());
        // Orders come from the two products giveOrder placed, listed in the same grid as
        // favourites.
        AbsListView grid = rows(R.id.rbtn_ordering, R.id.gv_user_poster_record, 2);
        View order = grid.getChildAt(0);
        assertEquals("包月套餐", text(order, R.id.tv_user_center_name));
        // The price is the money mark, the amount and the currency unit, with no spaces.
        assertEquals(host.getString(R.string.money_mark_ch) + "30" + host.getString(R.string.money_y_ch), text(order, R.id.tv_user_center_desc));
        assertEquals(R.drawable.na_package,
                shadowOf(((ImageView) order.findViewById(R.id.iv_user_center_poster)).getDrawable()).getCreatedFromResId());
        // Orders have no delete mode, so the delete button is invisible here.
        assertEquals(View.INVISIBLE, visibility(R.id.btn_user_poster_del));
        // The second order is bound into the first row's view, checking that the poster drawable
        // is replaced, not kept.
        View single = grid.getAdapter().getView(1, order, grid);
        assertEquals("单片点播", text(single, R.id.tv_user_center_name));
        assertEquals(R.drawable.na_nor,
                shadowOf(((ImageView) single.findViewById(R.id.iv_user_center_poster)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void remindersAreListedAndSetAndDeleteModeRemovesOne() throws Exception {
        register();
        // Tomorrow's second event on C01 is reserved while logged in, which gives the one alarm
        // checked below.
        EPGEventAttribute show = PortalDeal.getDataObject(new json_channel_epg("C01", LocalDate.now().plusDays(1).toString()),
                EpgBeans.class).getListOfEpg().get(1);
        EpgReserveProvider.getInstance().addReserse("C01", show.getEpgId());
        open(new CenterFragment());
        View reminder = rows(R.id.rbtn_subscribe, R.id.gv_user_poster_record, 1).getChildAt(0);
        assertEquals(show.getEventName(), text(reminder, R.id.tv_user_center_name));
        assertEquals(show.getBeginTime(), text(reminder, R.id.tv_user_center_desc));
        assertEquals(1, alarms());

        click(R.id.btn_user_poster_del);
        String portal = PortalDeal.getPortalAddr();
        // Points the portal at loopback port 1, where the test expects the cancel request to fail;
        // the finally block restores the address for later requests.
        PortalDeal.setPortalAddr("127.0.0.1:1");
        try {
            reminder.findViewById(R.id.ibtn_del_poster).performClick();
            waitForToast(R.string.reserve_cancle_failed);
        } finally {
            PortalDeal.setPortalAddr(portal);
        }
        // The failed cancel keeps both the listed reminder and its alarm; the tab is reopened to
        // get current rows.
        AbsListView grid = rows(R.id.rbtn_subscribe, R.id.gv_user_poster_record, 1);
        assertEquals(1, alarms());
        grid.getChildAt(0).findViewById(R.id.ibtn_del_poster).performClick();
        // Once the portal drops the reservation, the refreshed reserve list is empty and the alarm
        // is gone.
        Wait.until(() -> EpgReserveProvider.getInstance().getReserveList(true).isEmpty());
        assertEquals(0, alarms());
    }

    @Test
    public void playRecordsShowHowFarAndARowOpensThePlayer() throws Exception {
        register();
        String userCode = UserOperateProvider.getInstance().getUserCode();
        // Positions are in milliseconds: 120000 is 2 minutes into m105 and 5430000 is 90 minutes
        // 30 seconds into m101.
        PortalDeal.getDataObject(new json_play_record(userCode, "m105", 120000), OperationBeans.class);
        PortalDeal.getDataObject(new json_play_record(userCode, "m101", 5430000), OperationBeans.class);
        open(new CenterFragment());
        AbsListView grid = rows(R.id.rbtn_playing_record, R.id.lv_user_poster_record, 2);
        // The m101 record comes first, and its 5430000 ms shows as 1 hour 30 minutes, the leftover
        // 30 seconds dropped.
        assertEquals("江湖夜雨", text(grid.getChildAt(0), R.id.tv_playing_record_name));
        assertEquals(host.getString(R.string.watch) + 1 + host.getString(R.string.hour) + 30 + host.getString(R.string.minute),
                text(grid.getChildAt(0), R.id.tv_playing_record_stamp));

        // Clicking the m105 row starts the IOS player with that film at index 0.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityIOS.class.getName(), player.getComponent().getClassName());
        PlayerActivityIOS.VideoInfo video = (PlayerActivityIOS.VideoInfo) player.getSerializableExtra("VIDEO_INFO");
        assertEquals("m105", video.movieInfo.getAssetId());
        assertEquals(0, video.index);
    }

    @Test
    public void messagesShowTheirContentAndDeleteModeRemovesOne() throws Exception {
        register();
        open(new CenterFragment());
        // The newly registered user has two messages waiting.
        ListView list = (ListView) rows(R.id.rbtn_messages, R.id.lv_user_message_center, 2);
        Messages first = (Messages) list.getAdapter().getItem(0);
        assertEquals(first.getTitleFull(), text(list.getChildAt(0), R.id.tv_message_center_title));

        list.getChildAt(0).findViewById(R.id.ibtn_user_message_center_show_content).performClick();
        // The content dialog opens asynchronously, so the test waits until it is the latest
        // dialog.
        Wait.until(() -> dialog() instanceof MessageContentDialog);
        assertEquals(host.getString(R.string.news_from) + first.getProvide(), ((TextView) dialog().findViewById(R.id.dialog_message_from)).getText());
        // The content is shown with four leading spaces as an indent.
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_message_content)).getText().toString().startsWith("    感谢注册"));
        dialog().dismiss();

        // In delete mode each message hides its show-content button and shows a delete button
        // instead.
        click(R.id.btn_message_center_del);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ibtn_user_message_center_show_content).getVisibility());
        list.getChildAt(0).findViewById(R.id.ibtn_user_message_center_del).performClick();
        Wait.until(() -> list.getChildCount() == 1);
        // As with favourites, each poll forces the message provider to refetch before counting.
        Wait.until(() -> {
            ListOfMessageProvider.getInstance().msgProvider.setUpdate(true);
            return ListOfMessageProvider.getInstance().msgProvider.getList().size() == 1;
        });
    }

    @Test
    public void theEpgCentreResumesALocalPlayRecordAndListsMessagesProfileAndSettings() throws Exception {
        // Port 0 lets the EPG server take any free port; the preference then points the centre at
        // it, and the finally block stops the server.
        EpgServer epg = EpgServer.start(0);
        try {
            OptPreferences.getInstance().setString("epgAddress", "http://127.0.0.1:" + epg.getPort() + "/Epg");
            LookbackDBManager db = new LookbackDBManager(app());
            // A play record saved in the local lookback database, 120000 ms into the event, so the
            // row should show 2 minutes.
            db.savePlay("hntv1", "河南卫视", "w1", "http://127.0.0.1/w1.png", "2024-05-02 20:00:00", 120000);
            db.closeDB();
            String name = register();
            open(new PersonCenterFragment());
            assertEquals(name, text(R.id.tv_user_info_account));

            AbsListView grid = rows(R.id.rbtn_playing_record, R.id.lv_user_poster_record, 1);
            assertEquals("河南卫视", text(grid.getChildAt(0), R.id.tv_playing_record_name));
            assertEquals(host.getString(R.string.watch) + 2 + host.getString(R.string.minute), text(grid.getChildAt(0), R.id.tv_playing_record_stamp));
            View stamp = grid.getChildAt(0).findViewById(R.id.tv_playing_record_stamp);
            Rect shown = new Rect();
            // The stamp must be fully on screen: its visible rectangle is exactly as tall as the
            // view, so nothing clips it.
            assertTrue(stamp.getGlobalVisibleRect(shown) && shown.height() == stamp.getHeight());
            // Clicking resumes the record in the EPG player with the channel code, and the event
            // at the given index starts when the saved record says.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent player = shadowOf(host).getNextStartedActivity();
            assertEquals(PlayerActivityEPG.class.getName(), player.getComponent().getClassName());
            PlayerActivityEPG.VideoInfo video = (PlayerActivityEPG.VideoInfo) player.getSerializableExtra("VIDEO_INFO");
            assertEquals("hntv1", video.channelCode);
            assertEquals("2024-05-02 20:00:00", video.eventAttrList.get(video.index).getBeginTime());

            // This centre lists the same two messages, and the no-data tip stays hidden.
            rows(R.id.rbtn_messages, R.id.lv_user_message_center, 2);
            assertEquals(View.GONE, visibility(R.id.no_data_tips));
            click(R.id.rbtn_setting);
            assertEquals("1.0", text(R.id.chb_setting_version));
        } finally {
            epg.stop();
        }
    }

    @Test
    public void dialogsReportNoSuchUserAndAServerThatDoesNotAnswer() throws Exception {
        open(new CenterFragment());
        click(R.id.btn_personal_click_login);
        Dialog login = dialog();
        // An unknown name is answered by the portal with the user_not_exist alert.
        type(login, R.id.edt_login_user_name, "nobody");
        type(login, R.id.edt_login_password, PASSWORD);
        done(login);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(host.getString(R.string.user_not_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        login.findViewById(R.id.tv_login_reset_password).performClick();
        Dialog reset = dialog();
        // The reset request for the same name gets the portal's "no such user" text as a toast.
        type(reset, R.id.edt_reset_user_name, "nobody");
        ((EditText) reset.findViewById(R.id.spinner_register_question)).setText(host.getString(R.string.personal_question_my_name));
        type(reset, R.id.edt_reset_answer, "Li");
        done(reset);
        waitForToast("no such user");

        String portal = PortalDeal.getPortalAddr();
        // With the portal at a loopback port nobody answers, each dialog reports the failure in
        // its own way, and the finally block restores the address.
        PortalDeal.setPortalAddr("127.0.0.1:1");
        try {
            // The reset dialog shows a NetworkErrDialog, which the ok button dismisses.
            done(reset);
            Wait.until(() -> dialog() instanceof NetworkErrDialog);
            Dialog first = dialog();
            first.findViewById(R.id.net_error_ok).performClick();
            click(R.id.btn_personal_click_login);
            login = dialog();
            type(login, R.id.edt_login_user_name, "nobody");
            type(login, R.id.edt_login_password, PASSWORD);
            // Login reports the failure as a network_err toast instead.
            done(login);
            waitForToast(R.string.network_err);
            login.findViewById(R.id.btn_dialog_register).performClick();
            Dialog register = dialog();
            register(register, "newcomer", 0, null);
            // Registering shows a second NetworkErrDialog, distinct from the first, while the
            // register dialog stays open.
            Wait.until(() -> dialog() instanceof NetworkErrDialog && dialog() != first);
            assertTrue(register.isShowing());
        } finally {
            PortalDeal.setPortalAddr(portal);
        }
    }
}
