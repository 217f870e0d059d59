/*
 * Stands in for the device that hosts the app: run by tools/start.sh. It starts the stand-ins of
 * this folder on 127.0.0.1, points the app's settings at them, writes the device's TV-number
 * account as an integrated device has it, starts the launcher activity under
 * Robolectric (twice, as a user does the first time and the next: the guide, then straight to the
 * main screen), or the activity named by -Dactivity, follows each activity that the app starts, and
 * writes a picture of each screen to target/screens/ with the texts on it in screens.txt.
 */
package com.telritec.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.client.manage.service.MainService;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launch {

    private final File dir = new File("target/screens");
    private PrintWriter texts;
    private int shot;

    @Test
    public void launch() throws Exception {
        PortalServer portal = PortalServer.start(0);
        EpgServer epg = EpgServer.start(0);
        FlyTvBox flyTv = FlyTvBox.start(0);
        StbBox stb = StbBox.start("Living room", "00:11:22:33:44:55", 0);
        UpdateServer update = UpdateServer.start(Files.createTempDirectory("update"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(update.getPort()));
        OptPreferences pref = OptPreferences.getInstance();
        pref.setString("ipAddress", "127.0.0.1:" + portal.getPort());
        pref.setString("epgAddress", "http://127.0.0.1:" + epg.getPort() + "/Epg");
        pref.setString("flytvAddress", "127.0.0.1:" + flyTv.getPort());
        pref.setString("stbSearchAddress", "127.0.0.1:" + stb.getSearchPort());
        // The TV-number account that comes with an integrated device: its number, its password's MD5, its id.
        pref.setString("tvn_code", "8675310001");
        pref.setString("tvn_pwd", Md5Tool.stringToMD5("123456"));
        pref.setString("UUID", "device-00112233");
        // The app's process starts on a device that has these settings.
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // Android runs the app's own services; Robolectric leaves starting and binding to its host.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(null));

        dir.mkdirs();
        texts = new PrintWriter(new File(dir, "screens.txt"), "UTF-8");
        try {
            String name = System.getProperty("activity", "");
            if (name.isEmpty()) {
                run(new Intent().setClassName("com.telritec.ott.pad", GuideActivity.class.getName()));
                run(new Intent().setClassName("com.telritec.ott.pad", GuideActivity.class.getName()));
            } else {
                run(new Intent().setClassName("com.telritec.ott.pad", name));
            }
        } finally {
            texts.close();
        }
    }

    /** Starts the activity of {@code intent}, then each one it starts in turn. */
    private void run(Intent intent) throws Exception {
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            if (!activity.isFinishing()) {
                picture(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                picture(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets the screen's loads finish: the main looper runs while the workers answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void picture(String name, View view) throws Exception {
        if (view.getWidth() == 0) {
            return;
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        texts.println("== " + file.getName());
        collect(view);
        texts.println();
    }

    private void collect(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
