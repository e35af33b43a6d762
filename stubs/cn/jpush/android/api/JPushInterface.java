/*
 * Stand-in for the JPush push service's SDK (an outside service that can't be had here): it keeps
 * whether push is on and the alias that the app set; no messages arrive.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean stopped;
    private static String alias;

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAlias(Context context, String newAlias) {
        alias = newAlias;
    }

    /** The alias last set, as the push service would know the device. */
    public static String getAlias() {
        return alias;
    }
}
