package com.telritec.ott.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telritec.Wait;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

/** The main screens' update check, against a stand-in update site reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /** The address in MainFrameActivityNew. */
    private static final String LIST = "http://update.ott-portal.example/OTTAppDownload/android_epg.txt";

    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    private UpdateServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void startSite() throws Exception {
        server = UpdateServer.start(site.getRoot().toPath(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @After
    public void stopSite() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void put(String path, byte[] body) throws Exception {
        Path file = site.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    private void list(String apk) throws Exception {
        put("OTTAppDownload/android_epg.txt", ("[{\"appType\": 11, \"versionCode\": 9, \"appUrl\": \"http://x.example/a.apk\"},"
                + " {\"appType\": 21, \"versionCode\": 2, \"appUrl\": \"http://update.ott-portal.example/OTTAppDownload/" + apk
                + "\", \"tips\": \"Faster start\"}]").getBytes("UTF-8"));
    }

    /** As the main screens do: the first entry of type 21, newer than the app, brings the prompt up. */
    private RemindDialogIOS prompt() throws Exception {
        for (UpdateBean bean : new HttpTools().getUpdateInfo(LIST)) {
            if (bean.getAppType() == 21) {
                assertTrue(bean.getVersionCode() > activity.getPackageManager().getPackageInfo("com.telritec.ott.pad", 0).versionCode);
                RemindDialogIOS dialog = new RemindDialogIOS(activity, bean.getTips(), AvitApplication.getWidth() * 4 / 5,
                        AvitApplication.getHeight() * 2 / 3, bean.getAppUrl(), null);
                dialog.show();
                return dialog;
            }
        }
        throw new AssertionError("no entry for the app");
    }

    private static String text(RemindDialogIOS dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[100000];
        new Random(1).nextBytes(apk);
        put("OTTAppDownload/ott_pad.apk", apk);
        list("ott_pad.apk");
        RemindDialogIOS dialog = prompt();
        assertEquals("Faster start", text(dialog, R.id.tv_tips));
        boolean[] success = { false };
        dialog.setOnSuccessListener(() -> success[0] = true);
        dialog.findViewById(R.id.btn_ok).performClick();

        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertEquals("100%", text(dialog, R.id.text_view));
        assertTrue(success[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void noListGivesNullAndAFailedDownloadShowsDownloadErr() throws Exception {
        assertNull(new HttpTools().getUpdateInfo(LIST));
        list("missing.apk");
        RemindDialogIOS dialog = prompt();
        dialog.findViewById(R.id.btn_ok).performClick();

        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.download_err),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
