package com.telritec.ott.common.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.portal.PortalDeal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: screen figures that the screens size their posters from, the portal address of
 * the settings, and the workers that load their data.
 */
public class AvitApplication extends Application {

    /** Screen density and size in pixels, WIDTH being the longer side. */
    public static int DENDPI = DisplayMetrics.DENSITY_MEDIUM;
    public static int WIDTH = 1280;
    public static int HEIGHT = 800;
    /** Posters shown in one home column. */
    public static int LANDDISPLAY = 7;
    /** Gap between posters in a row, in pixels. */
    public static int IMAGE_HORIZONTAL_GAP = 10;

    private static AvitApplication appInstance;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /** Runs one task after another, for loads that share state. */
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DENDPI = dm.densityDpi;
        WIDTH = Math.max(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.min(dm.widthPixels, dm.heightPixels);
        // The portal saved in the settings serves the process from its first request on.
        PortalDeal.setPortalAddr(OptPreferences.getInstance().getString("ipAddress", PortalDeal.getPortalAddr()));
    }

    public static AvitApplication getAppInstance() {
        return appInstance;
    }

    public static void submit(AbsLoadDataHelp help) {
        POOL.execute(help);
    }

    public static void singleSubmit(AbsLoadDataHelp help) {
        SINGLE.execute(help);
    }

    public static int getWidth() {
        return WIDTH;
    }

    public static int getHeight() {
        return HEIGHT;
    }

    /** The home carousel shows three posters across the screen. */
    public static int getHeadImageWidth() {
        return WIDTH / 3;
    }

    public static int getHeadImageHeight() {
        return (int) (getHeadImageWidth() / 1.35f);
    }

    /** A grid row holds LANDDISPLAY posters with their gaps. */
    public static int getNormalImageWidth() {
        return (WIDTH - (LANDDISPLAY + 1) * IMAGE_HORIZONTAL_GAP) / LANDDISPLAY;
    }

    public static int getNormalImageHeight() {
        return (int) (getNormalImageWidth() * 1.4f);
    }

    /** The big poster of a detail page. */
    public static int getLargeImageWidth() {
        return WIDTH / 5;
    }

    public static int getLargeImageHeight() {
        return (int) (getLargeImageWidth() * 1.4f);
    }
}
