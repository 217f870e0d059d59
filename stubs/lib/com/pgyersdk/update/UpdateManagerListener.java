/*
 * Stands in for the update listener of an app-distribution service's SDK, which can't be had here.
 * Written from its caller alone (epg MainFrameActivity, which calls the static helpers unqualified
 * in its subclass): an update is given as JSON {versionCode, releaseNote, downloadURL}.
 */
package com.pgyersdk.update;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String json);

    public abstract void onNoUpdateAvailable();

    /** The update that {@code json} describes; null when it can't be read. */
    public static AppBean getAppBeanFromString(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new AppBean(o.getString("versionCode"), o.optString("releaseNote"), o.getString("downloadURL"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Tells the service which build is now installed; there is no service here to tell. */
    public static void updateLocalBuildNumber(String buildNumber) {
    }
}
