/*
 * Drives MainFrameActivity through start-up, the settings form, the update prompts, the live tab
 * and the tabs that hand over to other apps. The base class supplies the servers and fresh device
 * settings. Most tests call start() and then act on views, waiting with Wait until background
 * answers reach the screen; they check the results in preferences, dialogs, toasts and started
 * intents. The UpdateSite rule serves whatever bytes a test publishes, at the paths the update
 * checks and the download read. newProcess resets the portal address and reruns the application's
 * onCreate, so a start behaves like one in a new process.
 */
package com.telritec.epg.pad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telritec.UpdateSite;
import com.telritec.Wait;
import com.telritec.epg.pad.activity.fragment.HomeFragment;
import com.telritec.ott.common.dialog.EPGJumpAppDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.live.fragment.pad.LiveFragmentEpg;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.RemindDialogIOS;
import com.telritec.ott.pad.activity.dialog.ExitDialog;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Random;

/** Start-up, the settings, the update prompt, the live tab and the other apps' tabs. */
public class EpgStartTest extends EpgScreenTestBase {
    /**
     * JUnit makes a new instance of this rule for each test, so content published in one test is
     * not seen by the next.
     */
    @Rule
    public UpdateSite site = new UpdateSite();

    @Test
    public void registersTheDeviceOnceThenLogsInAndOpensHome() throws Exception {
        // The app begins from the built-in portal address, so it can reach the test portal only
        // after reading "ipAddress" from the settings, as on a real first start.
        newProcess();
        start();
        // The second start, after logout and a new process, must come back logged in as the same
        // user the first start produced.
        assertTrue(OptPreferences.getInstance().getBoolean("DONE_REGISTER", false));
        assertTrue(top() instanceof HomeFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton0)).isChecked());
        String user = OptPreferences.getInstance().getString("user_name", "");
        logout();
        newProcess();
        start();
        assertEquals(user, UserOperateProvider.getInstance().getUserInformation().getUserName());
    }

    /** The app's process starts again: it knows only the built-in portal address until it reads the settings. */
    private static void newProcess() {
        // Overwrites any address a previous start or test left in PortalDeal; the onCreate that
        // follows is what rereads the saved settings.
        PortalDeal.setPortalAddr("portal.example:8080");
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aPortalThatDoesNotAnswerEndsTheStartInTheExitDialog() throws Exception {
        // Nothing normally listens on loopback port 1, so every portal request fails at once with
        // a connection error.
        OptPreferences.getInstance().setString("ipAddress", "127.0.0.1:1");
        newProcess();
        // Built directly rather than through start(), because start() waits for a tab and a login
        // that never come here.
        activity = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        Wait.until(() -> dialog() instanceof ExitDialog && toast(activity.getString(R.string.network_err)));
        // No tab fragment is ever added, since the start ends at the failure.
        assertEquals(null, top());
    }

    @Test
    public void longPressOnHomeSavesThePortalAndEpgAddressesAndTheEpgSwitch() throws Exception {
        start();
        activity.findViewById(R.id.radioButton0).performLongClick();
        AvitIOSInputDialog settings = (AvitIOSInputDialog) dialog();
        // The form's children are reached by index: 1 is the portal address field, 3 the EPG
        // address field and 4 the EPG switch check box.
        ViewGroup form = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.dialogContext)).getChildAt(0);
        assertEquals("127.0.0.1:" + portal.getPort(), ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(1)).setText(" 127.0.0.1:8081 ");
        ((EditText) form.getChildAt(3)).setText("http://127.0.0.1:8082/Epg");
        ((CheckBox) form.getChildAt(4)).performClick();
        settings.findViewById(R.id.button2).performClick();
        OptPreferences pref = OptPreferences.getInstance();
        // The padded input comes back trimmed, and the new portal address takes effect in
        // PortalDeal at once, with no restart.
        assertEquals("127.0.0.1:8081", pref.getString("ipAddress", ""));
        assertEquals("127.0.0.1:8081", PortalDeal.getPortalAddr());
        assertEquals("http://127.0.0.1:8082/Epg", pref.getString("epgAddress", ""));
        // Because the default here is true, a missing key fails this check, so the save must
        // actually write false.
        assertFalse(pref.getBoolean("use_EPG_server", true));
        assertFalse(settings.isShowing());
    }

    @Test
    public void aNewerVersionInTheUpdateListBringsUpThePromptAtTheStart() throws Exception {
        // Its tips text is what the prompt must show; versionCode 2 is the value that makes this
        // entry count as newer.
        site.publish("OTTAppDownload/android.txt",
                "[{\"appType\": 21, \"versionCode\": 2, \"appUrl\": \"http://app-update.example/ott.apk\", \"tips\": \"Faster start\"}]".getBytes("UTF-8"));
        // A screen destroyed before the list arrives must not show the prompt; forAppThreads lets
        // that pending check finish first.
        Robolectric.buildActivity(MainFrameActivity.class).create().destroy(); // closed before the answer came
        Wait.forAppThreads();
        // Counts every dialog shown so far, not just the latest, so a prompt that opened and then
        // closed would still fail the test.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RemindDialogIOS).count());
        start();
        Wait.until(() -> dialog() instanceof RemindDialogIOS);
        assertEquals("Faster start", ((TextView) dialog().findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void aScreenMadeAgainFromItsSavedStateHasTheBoxManagerBound() throws Exception {
        start();
        // recreate destroys the activity and builds it again from its saved state, as a
        // configuration change does; the field is reassigned so that top() looks at the new
        // instance.
        activity = screen.recreate().get();
        Wait.until(() -> top() != null);
        // A non-null box list shows that the new instance bound the manager to MainService again.
        assertNotNull(ManageService.getInstance(activity).getService().getStbList());
    }

    /** Starts the screen and waits for the distribution service's answer to reach it. */
    private void startAndAskTheDistributionService() throws Exception {
        start();
        // Joins each live thread with that name so that the distribution check has finished; join
        // returns at once for a thread that has already ended.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("PgyUpdateManager")) {
                t.join();
            }
        }
        Wait.until(() -> true);
    }

    private void publishBuild(int versionCode) throws Exception {
        // versionCode is sent as a JSON string, not a number; releaseNote becomes the prompt's
        // text, for example "Build 2" for versionCode 2.
        site.publish("apps/com.telritec.ott.pad.json", ("{\"versionCode\": \"" + versionCode + "\", \"releaseNote\": \"Build "
                + versionCode + "\", \"downloadURL\": \"http://app-distribution.example/builds/epg.apk\"}").getBytes("UTF-8"));
    }

    @Test
    public void aNewerBuildAtTheDistributionServiceBringsItsPromptAndItsDownloadGoesToTheInstaller() throws Exception {
        // Seed 2 gives the same 50000 bytes on every run, so the file handed to the installer can
        // be compared byte for byte.
        byte[] apk = new byte[50000];
        new Random(2).nextBytes(apk);
        site.publish("builds/epg.apk", apk);
        // The first start runs with no build description published, and the second with build 1;
        // neither may bring a prompt.
        startAndAskTheDistributionService();
        publishBuild(1);
        startAndAskTheDistributionService();
        // The count covers both earlier starts, so build 1 must not count as newer for the app
        // under test.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RemindDialogIOS).count());

        publishBuild(2);
        startAndAskTheDistributionService();
        Dialog prompt = dialog();
        assertEquals("Build 2", ((TextView) prompt.findViewById(R.id.tv_tips)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The intent must carry the APK MIME type, and its data path must point to a file holding
        // exactly the published bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void theLiveTabShowsThePortalsChannelsWithTheFirstSelectedAndItsGuideOfToday() throws Exception {
        start();
        click(R.id.radioButton1);
        // Three channels is what the test EPG server supplies; the guide list must also be loaded
        // before the checks run.
        Wait.until(() -> top() instanceof LiveFragmentEpg && activity.findViewById(R.id.listView_epg) != null
                && ((ListView) activity.findViewById(R.id.listView_channel)).getCount() == 3
                && ((ListView) activity.findViewById(R.id.listView_epg)).getCount() > 0);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView_channel)).getCheckedItemPosition());
        EPGEventAttribute first = (EPGEventAttribute) ((ListView) activity.findViewById(R.id.listView_epg)).getItemAtPosition(0);
        // LocalDate.now() prints as year-month-day, so the first programme in the guide must begin
        // at midnight today.
        assertEquals(LocalDate.now() + " 00:00:00", first.getBeginTime());
        String now = ((TextView) activity.findViewById(R.id.textView_current_program)).getText().toString();
        // The message argument shows the actual text if the check fails; any of the three titles
        // passes, since which one is current depends on the clock.
        assertTrue(now, now.matches("早间新闻|财经报道|新闻直播间"));
    }

    private static void install(String pkg) {
        // Registers the package with the shadow package manager, together with a launcher activity
        // named pkg + ".Main", so that a launch lookup for the package resolves to it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    @Test
    public void theLetvAndSohuTabsOpenTheInstalledAppOrOfferItsDownload() throws Exception {
        // Only the second tab's app is installed, so that tab offers to open it while the first
        // tab offers a download.
        install(RuntimeEnvironment.getApplication().getString(R.string.app_sohu_pad_package_name));
        start();
        click(R.id.radioButton11);
        EPGJumpAppDialog offer = (EPGJumpAppDialog) dialog();
        assertEquals("Get Letv", ((TextView) offer.findViewById(R.id.dlg_title)).getText().toString());
        offer.findViewById(R.id.dlg_ok_btn).performClick();
        // The started intent carries the store intent in its EXTRA_INTENT extra, and that intent's
        // data must equal the download address string resource.
        Intent market = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.index_lestv_path), market.getDataString());

        click(R.id.radioButton12);
        EPGJumpAppDialog open = (EPGJumpAppDialog) dialog();
        assertEquals("Open Sohu", ((TextView) open.findViewById(R.id.dlg_title)).getText().toString());
        open.findViewById(R.id.dlg_ok_btn).performClick();
        // Confirming starts an activity in the installed package and closes the dialog.
        assertEquals(activity.getString(R.string.app_sohu_pad_package_name), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(open.isShowing());
    }
}
