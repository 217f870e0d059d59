/*
 * Runs the OTT main screen, MainFrameActivityNew, in Robolectric against the portal prepared by
 * PortalTestBase, and drives its tabs, film detail, search, play history, live channels and update
 * prompt. Before each test, reset restores the portal address, logs out, clears the static top
 * fragment and binds a fresh MainService as the box manager. release then unregisters what the
 * screen registered, because the activity is never destroyed. Helpers read the content fragment,
 * latest dialog, popup and started intents from Robolectric shadows, and Wait.until polls because
 * portal replies reach the views asynchronously.
 */
package com.telritec.ott.pad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dratatix.client.manage.data.StbInfo;
import com.dratatix.client.manage.service.IManageService;
import com.dratatix.client.manage.service.MainService;
import com.telritec.UpdateSite;
import com.telritec.Wait;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.dialog.QuitDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_play_record;
import com.telritec.ott.data.provider.PortalTestBase;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.flytv.FlyTVProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.live.fragment.pad.LiveFragmentNew;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.RemindDialogIOS;
import com.telritec.ott.pad.activity.dialog.ExitDialog;
import com.telritec.ott.pad.activity.fragment.HomeFragment;
import com.telritec.ott.pad.activity.fragment.MovieFragmentNew;
import com.telritec.ott.pad.activity.fragment.SearchFragment;
import com.telritec.ott.pad.movie.DetailFragment;
import com.telritec.ott.pad.movie.PayIOSDialog;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.receiver.WlanStateChangedReceiver;
import com.telritec.ott.pad.search.DisplaySearchResultFragment;
import com.telritec.ott.player.PlayerActivityIOS;
import com.telritec.stubs.FlyTvBox;
import com.telritec.stubs.StbBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** The OTT main screen, started as the app starts it, over the stand-in portal. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest extends PortalTestBase {
    /**
     * Portal address read once before any test, so tests that point PortalDeal elsewhere can be
     * undone in reset.
     */
    private static String portal;
    private MainFrameActivityNew activity;
    private ServiceController<MainService> manager;

    @Rule
    public UpdateSite site = new UpdateSite();

    @BeforeClass
    public static void keepPortal() {
        portal = PortalDeal.getPortalAddr();
    }

    @Before
    public void reset() throws Exception {
        // Tests such as losePortal and the long-press dialog change the address; restoring it
        // keeps one test's change out of the next.
        PortalDeal.setPortalAddr(portal);
        // Login state is held by a singleton, so a user logged in by an earlier test would
        // otherwise already be logged in here.
        if (UserOperateProvider.getInstance().isLogin()) {
            UserOperateProvider.getInstance().UserLogout();
        }
        FlyTVProvider.getInstance().disconnectFlyTv();
        // This static field outlives the activity, so it is cleared to keep a fragment from an
        // earlier test from counting as the top one.
        BaseFragment.TOP_FRAGMENT = null;
        manager = Robolectric.buildService(MainService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the created MainService's binder, so the screen's bindService for that
        // component connects to this instance; manager keeps it for destroy in release.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), manager.get().onBind(null));
    }

    /** The activity is never destroyed (its onDestroy ends the process), so what it registers is released here. */
    @After
    public void release() {
        if (activity != null) {
            ReserveReceiver.unregisterReceiver(activity);
            WlanStateChangedReceiver.unregisterReceiver(activity);
        }
        // ManageService is a process-wide instance, so it is uninitialised here to leave no
        // binding for the next test.
        ManageService.getInstance(RuntimeEnvironment.getApplication()).uninit();
        manager.destroy();
    }

    private static void losePortal() throws Exception {
        // Port 0 picks a free port on the loopback address. Closing the socket at once leaves an
        // address where nothing listens, so portal connections are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        PortalDeal.setPortalAddr("127.0.0.1:" + socket.getLocalPort());
    }

    private MainFrameActivityNew start() {
        activity = Robolectric.buildActivity(MainFrameActivityNew.class).setup().get();
        return activity;
    }

    private void startAtHome() throws Exception {
        start();
        // Home counts as ready only once it is attached under its class's simple name and resumed,
        // since the views the tests read exist only then.
        Wait.until(() -> shown(HomeFragment.class) != null && shown(HomeFragment.class).isResumed());
    }

    private Fragment shown(Class<?> cls) {
        // Fragments are looked up by the tag they are expected to be added with, their class's
        // simple name.
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    private Fragment top() {
        // The fragment now in the R.id.content container, whichever class it is, so back-stack
        // moves can be followed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void toast(int resId) throws Exception {
        Wait.until(() -> ShadowToast.showedCustomToast(activity.getString(resId), R.id.toast_txt));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static <T> List<T> items(AdapterView<?> view) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // The cast is unchecked; a caller that asks for the wrong element type fails only when
            // it reads an element.
            list.add((T) view.getAdapter().getItem(i));
        }
        return list;
    }

    private static List<String> ids(AdapterView<?> view) {
        List<String> ids = new ArrayList<String>();
        for (DataMovieInfo m : MainScreenTest.<DataMovieInfo>items(view)) {
            ids.add(m.getAssetId());
        }
        return ids;
    }

    private static void pull(PullToRefreshView view) throws Exception {
        // The footer listener is only reachable through this private field, so reflection calls it
        // directly, as a footer pull would, to ask for the next page.
        Field f = PullToRefreshView.class.getDeclaredField("mOnFooterRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshView.OnFooterRefreshListener) f.get(view)).onFooterRefresh(view);
    }

    /** The detail of a film, opened over Home as a poster opens it. */
    private DetailFragment detail(DataMovieInfo film) throws Exception {
        DetailFragment f = new DetailFragment();
        Bundle b = new Bundle();
        b.putSerializable(DetailFragment.DATA_TRANSLATE, film);
        f.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, f).addToBackStack(null).commit();
        // The Play button being enabled is taken as the sign that the detail has loaded, so
        // callers can click it straight away.
        Wait.until(() -> f.isResumed() && activity.findViewById(R.id.buttonPlay).isEnabled());
        return f;
    }

    private String detailTitle() throws Exception {
        // Callers come here after a click that opens a detail, so this waits for the new one to be
        // resumed before reading its title.
        Wait.until(() -> top() instanceof DetailFragment && top().isResumed());
        return ((TextView) top().getView().findViewById(R.id.textViewTitle)).getText().toString();
    }

    private Intent player() throws Exception {
        // peek leaves the intent queued and get then takes it off, so a later
        // getNextStartedActivity returns null unless something else starts.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityIOS.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startLoadsTheAsgInfoThenShowsHomeWithCarouselAndColumns() throws Exception {
        startAtHome();
        // The movie node id is read from the portal's ASG info during start-up, so "1" shows that
        // the info was loaded.
        assertEquals("1", PortalDeal.getMovieNodeId());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton0)).isChecked());
        ViewGroup columns = (ViewGroup) activity.findViewById(R.id.homeLayout);
        // Home must show six columns and five carousel dots, and the carousel must have a caption,
        // before any of them is checked.
        Wait.until(() -> columns.getChildCount() == 6 && ((ViewGroup) activity.findViewById(R.id.dotView)).getChildCount() == 5
                && text(R.id.textView).length() > 0);
        assertEquals("江湖夜雨", text(R.id.textView));
        int[] tabs = { R.string.main_free, R.string.main_online, R.string.main_esp, R.string.main_2_cartoon, R.string.main_2_ter,
                R.string.main_2_hd };
        for (int i = 0; i < 6; i++) {
            assertEquals(activity.getString(tabs[i]), ((TextView) columns.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        ((AdapterView<?>) activity.findViewById(R.id.galleryFlow)).performItemClick(null, 2, 2);
        assertEquals("江湖夜雨", detailTitle());
        ((BaseFragment) top()).onBackPress();
        // The second column's grid, whose first poster must open a detail titled as that item.
        AdapterView<?> column = (AdapterView<?>) columns.getChildAt(1).findViewById(R.id.gridView);
        column.performItemClick(null, 0, 0);
        assertEquals(((DataMovieInfo) column.getAdapter().getItem(0)).getTitleBrief(), detailTitle());
        // The activity's own back press is used here, at Home, and must bring the quit dialog
        // rather than leave.
        activity.onBackPressed();
        assertTrue(dialog() instanceof QuitDialog && dialog().isShowing());
        dialog().findViewById(R.id.exit_no_btn).performClick();
        assertFalse(dialog().isShowing() || activity.isFinishing());
    }

    @Test
    public void aScreenMadeAgainFromItsSavedStateHasTheBoxManagerBound() throws Exception {
        // the process was ended (onDestroy exits it) and the screen comes back with its saved state
        activity = Robolectric.buildActivity(MainFrameActivityNew.class).setup(new Bundle()).get();
        // setup with a Bundle makes the activity go through the restore path; idling the looper
        // lets the bind to MainService connect before the list is read.
        ShadowLooper.idleMainLooper();
        // A non-null box list can come only through the bound service, which is what the
        // saved-state start must set up.
        assertNotNull(ManageService.getInstance(activity).getService().getStbList());
    }

    @Test
    public void aSavedUserIsLoggedInAtStartAndAFailedLoginIsReported() throws Exception {
        newUser();
        OptPreferences prefs = OptPreferences.getInstance();
        // The password saved by newUser is kept and written back after the logout, so the start-up
        // login has a stored password to use.
        String password = prefs.getString("user_password", "");
        UserOperateProvider.getInstance().UserLogout();
        prefs.setString("user_password", password);
        startAtHome();
        Wait.until(() -> UserOperateProvider.getInstance().isLogin());

        UserOperateProvider.getInstance().UserLogout();
        // A wrong stored password makes the start-up login fail, which must be reported by the
        // start_logonauto_defeat toast.
        prefs.setString("user_password", "wrong");
        startAtHome();
        toast(R.string.start_logonauto_defeat);
        assertFalse(UserOperateProvider.getInstance().isLogin());
    }

    @Test
    public void unreachablePortalShowsTheExitDialog() throws Exception {
        // No server answers on the portal address, so the ASG load fails and Home is never added.
        losePortal();
        start();
        Wait.until(() -> dialog() instanceof ExitDialog);
        assertTrue(dialog().isShowing());
        assertNull(shown(HomeFragment.class));

        Dialog first = dialog();
        // This socket listens but never accepts or answers, so the portal call hangs instead of
        // being refused. The screen must still reach a new ExitDialog, distinct from the first.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PortalDeal.setPortalAddr("127.0.0.1:" + silent.getLocalPort());
            start();
            Wait.until(() -> dialog() instanceof ExitDialog && dialog() != first);
        }
    }

    @Test
    public void longPressOnHomeSavesThePortalAddressAndTheEpgSwitch() throws Exception {
        startAtHome();
        // A long press on the Home tab opens the input dialog with the portal address field and
        // the EPG checkbox.
        activity.findViewById(R.id.radioButton0).performLongClick();
        AvitIOSInputDialog dlg = (AvitIOSInputDialog) dialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) dlg.findViewById(R.id.dialogContext)).getChildAt(0);
        assertEquals(portal, ((EditText) box.getChildAt(0)).getText().toString());
        ((EditText) box.getChildAt(0)).setText(" 127.0.0.1:1 ");
        ((CheckBox) box.getChildAt(1)).setChecked(false);
        dlg.findViewById(R.id.button2).performClick();
        assertEquals("127.0.0.1:1", OptPreferences.getInstance().getString("ipAddress", ""));
        assertEquals("127.0.0.1:1", PortalDeal.getPortalAddr());
        assertFalse(OptPreferences.getInstance().getBoolean("use_EPG_server", true));
    }

    @Test
    public void filmTabListsNewHotAndPopularSubColumnsAndPages() throws Exception {
        startAtHome();
        click(R.id.radioButton3);
        Wait.until(() -> shown(MovieFragmentNew.class) != null && shown(MovieFragmentNew.class).isResumed());
        assertEquals(activity.getString(R.string.main_online), text(R.id.textViewTitle));
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridView);
        // The first page of the film tab holds 12 films, the first of them m109.
        Wait.until(() -> grid.getCount() == 12);
        assertEquals("m109", ids(grid).get(0));
        click(R.id.radioHot);
        // While the Hot list loads, the Popular choice is disabled; once both lists have arrived,
        // the group and Hot are enabled again.
        assertFalse(activity.findViewById(R.id.radioPop).isEnabled());
        Wait.until(() -> ids(grid).subList(0, 2).equals(Arrays.asList("m105", "m501")));
        click(R.id.radioPop);
        Wait.until(() -> ids(grid).subList(0, 2).equals(Arrays.asList("m105", "m101")));
        assertTrue(activity.findViewById(R.id.radioGroup).isEnabled() && activity.findViewById(R.id.radioHot).isEnabled());

        RadioGroup subs = (RadioGroup) activity.findViewById(R.id.selectLayout);
        Wait.until(() -> subs.getChildCount() == 4);
        // The sub-column row has four entries but stays hidden until the checkbox opens it; entry
        // 0 is the "all" choice.
        assertEquals(View.GONE, subs.getVisibility());
        click(R.id.checkBox);
        assertEquals(View.VISIBLE, subs.getVisibility());
        assertEquals(activity.getString(R.string.move_list_all), ((TextView) subs.getChildAt(0)).getText().toString());
        // Sub-column 1 holds 4 films, all on one page.
        subs.getChildAt(1).performClick();
        Wait.until(() -> grid.getCount() == 4);
        pull((PullToRefreshView) activity.findViewById(R.id.refreshView));
        // The refresh view scrolls back to 0 when the load ends; the count staying at 4 shows the
        // footer pull added nothing.
        Wait.until(() -> activity.findViewById(R.id.refreshView).getScrollY() == 0);
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(((DataMovieInfo) grid.getAdapter().getItem(0)).getTitleBrief(), detailTitle());
        switchFilmTabs();
    }

    /** Leaves the screen shown for two film tabs in turn; each shows its own films. */
    private void switchFilmTabs() throws Exception {
        // Each tab must replace the content with a resumed MovieFragmentNew whose grid holds 4
        // films; the last tab, radioButton5, carries the cartoon title.
        for (int tab : new int[] { R.id.radioButton4, R.id.radioButton5 }) {
            click(tab);
            Wait.until(() -> top() instanceof MovieFragmentNew && top().isResumed()
                    && ((AdapterView<?>) activity.findViewById(R.id.gridView)).getCount() == 4);
        }
        assertEquals(activity.getString(R.string.main_2_cartoon), text(R.id.textViewTitle));
    }

    @Test
    public void detailShowsTheFilmAndRelatedFilmsAndAsksALoggedOutUserToLogIn() throws Exception {
        startAtHome();
        detail(film("m105"));
        assertEquals("星际远航", detailTitle());
        assertEquals("Director : J. Carter", text(R.id.director));
        assertEquals("Genre : 科幻/冒险", text(R.id.type));
        assertEquals("Price : Monthly package", text(R.id.price));
        assertEquals("8.6", text(R.id.point));
        // The rating bar shows progress 9 for the 8.6 score of m105.
        assertEquals(9, ((RatingBar) activity.findViewById(R.id.ratingBar)).getProgress());
        // The search, history and user-centre buttons of the title bar are hidden while a detail
        // is shown.
        for (int id : new int[] { R.id.ImageButtonSerach1, R.id.ImageButtonHistory1, R.id.imageButtonCenter1 }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        AdapterView<?> related = (AdapterView<?>) activity.findViewById(R.id.gridViewEsp);
        Wait.until(() -> related.getCount() > 0);
        assertEquals(Arrays.asList("m301", "m302", "m116"), ids(related));
        // Play, favourite and recommend all need a login, so each opens the login dialog for a
        // logged-out user; the dialog is dismissed before the next click.
        for (int id : new int[] { R.id.buttonPlay, R.id.buttonFav, R.id.buttonReco }) {
            click(id);
            assertTrue(dialog() instanceof LoginDialogIOS && dialog().isShowing());
            dialog().dismiss();
        }
        related.performItemClick(null, 1, 1);
        Wait.until(() -> "机甲少年".equals(detailTitle()));
        // The logo goes back one level: from the related film's detail to the first detail, then
        // from that detail to Home.
        click(R.id.iv_title_logo);
        Wait.until(() -> "星际远航".equals(detailTitle()));
        click(R.id.iv_title_logo);
        Wait.until(() -> top() instanceof HomeFragment);
    }

    /** Back to Home, then the detail of a film. */
    private void detailFromHome(String assetId) throws Exception {
        // One logo press from a single detail returns to Home, the same step the detail test
        // checks.
        click(R.id.iv_title_logo);
        Wait.until(() -> top() instanceof HomeFragment);
        detail(film(assetId));
    }

    @Test
    public void aFreeFilmPlaysAfterALoginAtItsDetailAndAPaidOneAsksToPayWhichIsRefusedUntilOrdered() throws Exception {
        String name = newUser();
        UserOperateProvider.getInstance().UserLogout();
        startAtHome();
        detail(film("m103"));
        assertEquals("Price : Free", text(R.id.price));
        // The logged-out click opens the login dialog, and logging in there must let the second
        // click start the player.
        click(R.id.buttonPlay);
        Dialog login = dialog();
        ((EditText) login.findViewById(R.id.edt_login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(PASSWORD);
        login.findViewById(R.id.button2).performClick();
        Wait.until(() -> !login.isShowing());
        click(R.id.buttonPlay);
        PlayerActivityIOS.VideoInfo info = (PlayerActivityIOS.VideoInfo) player().getSerializableExtra("VIDEO_INFO");
        assertEquals("m103", info.movieInfo.getAssetId());

        detailFromHome("m101");
        assertEquals("Price : ¥ 5", text(R.id.price));
        click(R.id.buttonPlay);
        // m101 costs ¥ 5, so Play asks to pay with that price in the dialog's text.
        PayIOSDialog pay = (PayIOSDialog) dialog();
        assertEquals("This film costs ¥ 5. Order it now?", ((TextView) pay.findViewById(R.id.tv_tips)).getText().toString());
        pay.findViewById(R.id.btn_dialog_pay).performClick();
        // Paying is refused with this toast; the dialog stays open with its pay button enabled, so
        // the user can try again.
        Wait.until(() -> ShadowToast.showedCustomToast("the order is not paid: this portal takes no payment", R.id.toast_txt));
        assertTrue(pay.isShowing() && pay.findViewById(R.id.btn_dialog_pay).isEnabled());
        pay.dismiss();
        click(R.id.buttonPlay);
        // After the dismiss, Play brings a new pay dialog, and no player was started by any click.
        assertTrue(dialog() instanceof PayIOSDialog && dialog() != pay);
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog().dismiss();
        // Once the single5 order exists, reopening m101's detail lets Play start the player with
        // that asset.
        giveOrder("single5");
        detailFromHome("m101");
        click(R.id.buttonPlay);
        assertEquals("m101", ((PlayerActivityIOS.VideoInfo) player().getSerializableExtra("VIDEO_INFO")).movieInfo.getAssetId());
    }

    @Test
    public void seriesListsEpisodesAndPlaysTheOneChosenOnceOrdered() throws Exception {
        newUser();
        startAtHome();
        detail(film("m201"));
        assertEquals(activity.getString(R.string.episode_sel), text(R.id.textHint));
        AdapterView<?> episodes = (AdapterView<?>) activity.findViewById(R.id.gridViewEsp);
        // The series m201 lists 30 episodes, with the episode hint shown above them.
        assertEquals(30, episodes.getCount());
        // Without an order, choosing episode index 4 asks to pay; after the vip order, the same
        // choice starts the player with index 4.
        episodes.performItemClick(null, 4, 4);
        assertTrue(dialog() instanceof PayIOSDialog);
        dialog().dismiss();
        giveOrder("vip");
        detailFromHome("m201");
        ((AdapterView<?>) activity.findViewById(R.id.gridViewEsp)).performItemClick(null, 4, 4);
        assertEquals(4, ((PlayerActivityIOS.VideoInfo) player().getSerializableExtra("VIDEO_INFO")).index);
    }

    @Test
    public void favouriteIsAddedAndRemovedAndRecommendAndRatingAreSent() throws Exception {
        newUser();
        startAtHome();
        detail(film("m107"));
        Button fav = (Button) activity.findViewById(R.id.buttonFav);
        fav.performClick();
        // The button is disabled while the request runs, so the test waits for both the new label
        // and the button being enabled again.
        Wait.until(() -> activity.getString(R.string.btn_fav_sel).equals(fav.getText().toString()) && fav.isEnabled());
        toast(R.string.operate_success);
        fav.performClick();
        Wait.until(() -> activity.getString(R.string.btn_fav).equals(fav.getText().toString()) && fav.isEnabled());
        // The tag is cleared once the film is no longer a favourite.
        assertNull(fav.getTag());

        ShadowToast.reset();
        click(R.id.buttonReco);
        toast(R.string.operate_success);
        assertTrue(activity.findViewById(R.id.buttonReco).isEnabled());

        ShadowToast.reset();
        RatingBar bar = (RatingBar) activity.findViewById(R.id.ratingBar);
        bar.setRating(4);
        // setRating alone doesn't send a rating, so the listener is called as a user change
        // (fromUser true) to send 4 stars.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        toast(R.string.operate_success);
        // The score shown after the rating is accepted is "8.0".
        assertEquals("8.0", text(R.id.point));
        assertTrue(bar.isEnabled());
    }

    @Test
    public void aRefusedRatingLeavesTheBarUsableAndALostPortalShowsTheNetworkDialog() throws Exception {
        newUser();
        startAtHome();
        DataMovieInfo gone = film("m104");
        // Changing the asset id means the rating is sent for an asset other than m104. The bar
        // returning to progress 8 shows the rating was refused and undone.
        gone.setAssetId("gone");
        detail(gone);
        RatingBar bar = (RatingBar) activity.findViewById(R.id.ratingBar);
        bar.setRating(2);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
        Wait.until(() -> bar.getProgress() == 8);
        assertTrue(bar.isEnabled());

        losePortal();
        // With no server on the portal address, the recommend request fails, which must show
        // NetworkErrDialog and leave the button enabled.
        click(R.id.buttonReco);
        Wait.until(() -> dialog() instanceof NetworkErrDialog);
        assertTrue(activity.findViewById(R.id.buttonReco).isEnabled());
    }

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(word);
        click(R.id.search_start);
    }

    /** Types the word and presses Enter once: the key goes down, then up. */
    private void enter(String word) {
        EditText input = (EditText) top().getView().findViewById(R.id.search_input);
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private ListView popupList() {
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.listView);
    }

    @Test
    public void searchChecksTheWordListsResultsByColumnAndKeepsTheHistory() throws Exception {
        OptPreferences.getInstance().setString("history_0", "河");
        // One day is 86400000 ms, so this stored time is yesterday's date in the history's own
        // format. This lets the popup be checked for both the today and yesterday labels.
        OptPreferences.getInstance().setString("time_0", new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date(System.currentTimeMillis() - 86400000L)));
        startAtHome();
        click(R.id.ImageButtonSerach);
        Wait.until(() -> top() instanceof SearchFragment && text(R.id.word4).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView1).getVisibility());
        // A blank word and a 65-character word must both leave the search page; the longer one
        // raises the length warning.
        search("   ");
        search(new String(new char[65]).replace('\0', 'x'));
        toast(R.string.search_length_warn);
        assertTrue(top() instanceof SearchFragment);

        // searches counts what the portal has received for the word, so each Enter press can be
        // checked to send exactly one search.
        int searched = searches("夜");
        enter("夜");
        Wait.until(() -> top() instanceof DisplaySearchResultFragment);
        // Waits for the app's threads, so the request has reached the portal before it is counted.
        Wait.forAppThreads();
        assertEquals(searched + 1, searches("夜"));
        RadioGroup columns = (RadioGroup) activity.findViewById(R.id.search_result_inclumns);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.search_gridView);
        Wait.until(() -> grid.getCount() == 3);
        assertEquals("Results for \"夜\": 3 films", text(R.id.search_result_text));
        // A second search from the result page adds one more request, giving searched + 2.
        enter("夜");
        Wait.forAppThreads();
        assertEquals(searched + 2, searches("夜"));
        assertEquals(5, columns.getChildCount());
        // The column buttons use the column number as their view id; column 5 lists 2 films.
        assertEquals("恐怖 (2)", ((TextView) columns.findViewById(5)).getText().toString());
        columns.findViewById(5).performClick();
        Wait.until(() -> ids(grid).equals(Arrays.asList("m107", "m117")));
        pull((PullToRefreshView) activity.findViewById(R.id.search_refreshView));
        Wait.until(() -> activity.findViewById(R.id.search_refreshView).getScrollY() == 0);
        // The footer pull leaves the two films as they were, since the column has no more to load.
        assertEquals(Arrays.asList("m107", "m117"), ids(grid));

        click(R.id.btn_search_history);
        ListView history = popupList();
        assertEquals("夜", MainScreenTest.<java.util.Map<String, Object>>items(history).get(0).get("title"));
        // Rows 0 and 1 are the new search and yesterday's, each built with its own day label.
        TextView today = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.texttoday);
        TextView yesterday = (TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.texttoday);
        assertTrue(today.getVisibility() == View.VISIBLE && yesterday.getVisibility() == View.VISIBLE);
        assertEquals("今天 昨天", today.getText() + " " + yesterday.getText());
        popup().getContentView().findViewById(R.id.imageButtonEdit).performClick();
        // Clearing the history writes an empty string to history_0, so the reopened popup lists
        // nothing.
        assertEquals("", OptPreferences.getInstance().getString("history_0", null));
        click(R.id.btn_search_history);
        assertEquals(0, popupList().getCount());
    }

    @Test
    public void aSearchThatFindsNothingShowsTheHotFilms() throws Exception {
        startAtHome();
        click(R.id.ImageButtonSerach);
        Wait.until(() -> top() instanceof SearchFragment);
        search("zzz");
        Wait.until(() -> top() instanceof DisplaySearchResultFragment);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.search_gridView);
        Wait.until(() -> grid.getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.has_result).getVisibility());
        grid.performItemClick(null, 0, 0);
        assertEquals(((DataMovieInfo) grid.getAdapter().getItem(0)).getTitleBrief(), detailTitle());
        switchFilmTabs();
    }

    @Test
    public void historyNeedsLoginThenListsTheLastPlaysWhichOpenTheirDetail() throws Exception {
        startAtHome();
        click(R.id.ImageButtonHistory);
        toast(R.string.user_center_unlogin_remind);

        newUser();
        String user = UserOperateProvider.getInstance().getUserCode();
        // Two plays are recorded for the new user through the portal before the history opens:
        // m104 at 3900000 ms and m201 at 60000 ms.
        PortalDeal.getDataObject(new json_play_record(user, "m104", 3900000), OperationBeans.class);
        PortalDeal.getDataObject(new json_play_record(user, "m201", 60000), OperationBeans.class);
        click(R.id.ImageButtonHistory);
        ListView list = popupList();
        Wait.until(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("午后咖啡", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        // 3900000 ms is 65 min, shown as 1 h 5 min.
        assertEquals("Watched to 1 h 5 min", ((TextView) row.findViewById(R.id.textTime)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals("长河", detailTitle());
        // Choosing a row opens that film's detail and closes the popup.
        assertFalse(popup().isShowing());
    }

    @Test
    public void letvTabLaunchesTheInstalledAppAndSohuOffersTheDownloadPage() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName letv = new ComponentName("com.letv.android.client.pad", "com.letv.Main");
        // The fake package manager gets a launcher activity, so the tab finds the app installed
        // and starts it.
        pm.addActivityIfNotPresent(letv);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(letv, launcher);
        startAtHome();
        click(R.id.radioButton8);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(letv, started.intent.getComponent());
        // The app is started for a result with request code 3.
        assertEquals(3, started.requestCode);

        click(R.id.radioButton9);
        assertEquals(activity.getString(R.string.dialog_sohu_title), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        ((ViewGroup) dialog().findViewById(R.id.buttonsPanel)).getChildAt(0).performClick();
        // The dialog's first button opens the download page through a chooser wrapping a view of
        // the index_sohu_path URL.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, page.getAction());
        assertEquals(activity.getString(R.string.index_sohu_path), ((Intent) page.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertFalse(dialog().isShowing());
    }

    private int channels() {
        ListView list = (ListView) activity.findViewById(R.id.listView_channel);
        // -1 tells apart a channel list not yet in the layout from an empty one.
        return list == null ? -1 : list.getCount();
    }

    /** Cable share: a bound box's FlyTV channels join the portal's, play without a login, stay while another box refuses a bind, and leave when the box goes. */
    @Test
    public void liveTabShowsThePortalChannelsAndTheBoxChannelsWhileABoxIsBound() throws Exception {
        // Port 0 lets each helper pick a free port; the two boxes differ in name and address, and
        // the second refuses binds.
        FlyTvBox flyTv = FlyTvBox.start(0);
        StbBox box = StbBox.start("Living", "00:0b:01", 0);
        StbBox refusing = StbBox.start("Study", "00:0b:02", 0);
        refusing.setRefuse(true);
        OptPreferences.getInstance().setString("flytvAddress", "127.0.0.1:" + flyTv.getPort());
        // Both boxes' search ports go in one comma-separated list, so one search finds both.
        OptPreferences.getInstance().setString("stbSearchAddress",
                "127.0.0.1:" + box.getSearchPort() + ",127.0.0.1:" + refusing.getSearchPort());
        try {
            startAtHome();
            click(R.id.radioButton1);
            // Before any bind, the live tab lists the portal's 3 channels.
            Wait.until(() -> shown(LiveFragmentNew.class) != null && channels() == 3);
            ManageService manage = ManageService.getInstance(activity);
            IManageService service = manage.getService();
            service.searchStb();
            Wait.until(() -> service.getStbList().size() == 2);
            List<StbInfo> boxes = service.getStbList();
            // The list's order isn't fixed, so sorting by name puts "Living" at 0 and the refusing
            // "Study" at 1.
            boxes.sort(Comparator.comparing(stb -> stb.name));
            service.bindStb(boxes.get(0), "com.telritec.cloud.share.server.CableShareService",
                    "com.telritec.cloud.share.CABLE_SHARE", activity.getPackageName());
            // Binding adds the box's one channel to the 3, giving 4.
            Wait.until(() -> channels() == 4);
            ((ListView) activity.findViewById(R.id.listView_channel)).performItemClick(null, 3, 3);
            // Row 3 is the box channel, whose preview plays from the FlyTV server's address.
            assertEquals("http://127.0.0.1:" + flyTv.getPort() + "/play/F01.m3u8",
                    shadowOf((VideoView) activity.findViewById(R.id.videoView_preview)).getVideoPath());

            // A one-element array, since the lambda can only change an effectively final
            // variable's contents.
            boolean[] refused = { false };
            manage.registerMsgCallback(MainService.MSG_BIND_FAILED, () -> refused[0] = true);
            service.bindStb(boxes.get(1), "com.telritec.cloud.share.server.CableShareService",
                    "com.telritec.cloud.share.CABLE_SHARE", activity.getPackageName());
            Wait.until(() -> refused[0]);
            // The failed bind to the second box leaves the first box's share ready and its channel
            // listed.
            assertTrue(manage.cableShareIsReady());
            assertEquals(4, channels());
            // Stopping the bound box removes its channel, leaving the portal's 3.
            box.stop();
            Wait.until(() -> channels() == 3);
        } finally {
            // Every helper is stopped even when an assertion fails, to free their ports.
            flyTv.stop();
            box.stop();
            refusing.stop();
        }
    }

    /** Serves an update list that offers version {@code version} of the app at {@code apk}, through the JVM's proxy. */
    private void offerUpdate(int version, String apk) throws Exception {
        // The appType 11 entry has the higher versionCode 9, but it never brings a prompt; only
        // the appType 21 entry, with its tips "v" plus the version, does.
        site.publish("OTTAppDownload/android_epg.txt", ("[{\"appType\": 11, \"versionCode\": 9, \"appUrl\": \"http://x.example/a.apk\"}, {\"appType\": 21, "
                + "\"versionCode\": " + version + ", \"appUrl\": \"http://update.ott-portal.example/OTTAppDownload/" + apk
                + "\", \"tips\": \"v" + version + "\"}]").getBytes("UTF-8"));
    }

    /** Starts the screen and waits for its update check. */
    private void startAndCheckForUpdates() throws Exception {
        // myThread runs the update check; joining it makes sure the check has ended before the
        // dialog is read.
        start().myThread.join();
        Wait.until(() -> true);
    }

    @Test
    public void aNewerVersionInTheUpdateListBringsTheUpdatePrompt() throws Exception {
        // Two starts offer version 1, then version 2. Only one RemindDialogIOS is shown in all,
        // with tips "v2", so version 1 brings no prompt.
        for (int version = 1; version <= 2; version++) {
            offerUpdate(version, "a.apk");
            startAndCheckForUpdates();
        }
        assertEquals("v2", ((TextView) dialog().findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RemindDialogIOS).count());
    }

    @Test
    public void theUpdatePromptHandsTheDownloadToTheInstallerOrReportsAFailedDownload() throws Exception {
        // missing.apk is never published, so the download fails, giving the download_err toast and
        // no installer start.
        offerUpdate(2, "missing.apk");
        startAndCheckForUpdates();
        dialog().findViewById(R.id.btn_ok).performClick();
        toast(R.string.download_err);
        assertNull(shadowOf(activity).getNextStartedActivity());

        byte[] apk = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run, which must come back unchanged in
        // the file given to the installer.
        new Random(1).nextBytes(apk);
        site.publish("OTTAppDownload/ott_pad.apk", apk);
        offerUpdate(2, "ott_pad.apk");
        startAndCheckForUpdates();
        Dialog prompt = dialog();
        prompt.findViewById(R.id.btn_ok).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // The prompt reaches 100% and closes once the installer is started.
        assertEquals("100%", ((TextView) prompt.findViewById(R.id.text_view)).getText().toString());
        assertFalse(prompt.isShowing());
    }
}
