/*
 * Stands in for the update manager of an app-distribution service's SDK, which can't be had here.
 * Written from its caller alone (epg MainFrameActivity): register asks the distribution service at
 * SERVICE for the newest build of the app's package, GET SERVICE<package>.json, whose JSON is what
 * UpdateManagerListener.getAppBeanFromString reads. Here stubs/server UpdateServer serves it from
 * the file apps/<package>.json of its folder, reached as the app's update lists are, through the
 * JVM's http.proxyHost and http.proxyPort.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class PgyUpdateManager {

    private static final String SERVICE = "http://app-distribution.example/apps/";
    /** The listeners whose answer has not been delivered yet; touched on the main thread only. */
    private static final Set<UpdateManagerListener> pending = new HashSet<UpdateManagerListener>();

    /**
     * Asks the service, on a worker thread, whether a newer build exists, and tells the listener on
     * the main thread: onUpdateAvailable with the service's JSON, or onNoUpdateAvailable when the
     * service has no build or does not answer.
     */
    public static void register(Activity activity, final UpdateManagerListener listener) {
        final String url = SERVICE + activity.getPackageName() + ".json";
        final Handler main = new Handler(Looper.getMainLooper());
        pending.add(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = newestBuild(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!pending.remove(listener)) {
                            return;
                        }
                        if (json == null) {
                            listener.onNoUpdateAvailable();
                        } else {
                            listener.onUpdateAvailable(json);
                        }
                    }
                });
            }
        }, "PgyUpdateManager").start();
    }

    /** Drops the answers not delivered yet. */
    public static void unregister() {
        pending.clear();
    }

    /** The service's description of the newest build; null when it has none or does not answer. */
    private static String newestBuild(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return body.hasNext() ? body.next() : "";
            }
        } catch (IOException e) {
            return null;
        }
    }
}
