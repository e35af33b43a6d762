/*
 * Stand-in for the app-update service's SDK (an outside service that can't be had here): the
 * listener that PgyUpdateManager tells whether an update is out.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String updateInfo);

    public abstract void onNoUpdateAvailable();

    /** Reads an update's description: {"versionCode", "releaseNote", "downloadURL"}. */
    public static AppBean getAppBeanFromString(String updateInfo) {
        try {
            JSONObject json = new JSONObject(updateInfo);
            return new AppBean(json.getString("versionCode"), json.getString("releaseNote"), json.getString("downloadURL"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Hands the download to the system, as a browser would fetch it. */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
