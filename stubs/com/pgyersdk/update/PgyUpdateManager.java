/*
 * Stand-in for the app-update service's SDK (an outside service that can't be had here): it
 * reports no update, unless a test's own call to setUpdate put one out.
 */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    private static String update;

    /** Puts an update out ({"versionCode", "releaseNote", "downloadURL"}), or none with null. */
    public static void setUpdate(String updateInfo) {
        update = updateInfo;
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        if (update == null) {
            listener.onNoUpdateAvailable();
        } else {
            listener.onUpdateAvailable(update);
        }
    }
}
