/*
 * Stand-in for the ByteDance AppLog SDK (not served by any registry here): only the members
 * TouTiaoPlugin calls. It logs what it is given under the tag "AppLog" and sends nothing.
 */
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", "onEventV3 " + event + " " + params);
    }
}
