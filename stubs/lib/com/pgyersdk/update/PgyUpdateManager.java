/*
 * Stands in for the update manager of an app-distribution service's SDK, which can't be had here.
 * Written from its caller alone (epg MainFrameActivity): no distribution service exists here, so
 * register reports that there is no update.
 */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    /** Asks the service whether a newer build exists, and tells the listener. */
    public static void register(Activity activity, UpdateManagerListener listener) {
        listener.onNoUpdateAvailable();
    }

    /** Stops listening; nothing here is left running. */
    public static void unregister() {
    }
}
