/*
 * Stand-in for the ByteDance AppLog SDK (not served by any registry here): only the members
 * TouTiaoPlugin calls. It logs what it is given under the tag "AppLog" and sends nothing.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {

    public static void init(TeaConfig config) {
        Log.i("AppLog", "init aid=" + config.aid + " appName=" + config.appName + " channel=" + config.channel);
    }

    public static void onResume(Context context) {
        Log.i("AppLog", "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i("AppLog", "onPause " + context);
    }
}
