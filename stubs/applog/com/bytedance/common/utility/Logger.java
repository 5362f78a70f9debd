/*
 * Stand-in for the ByteDance AppLog SDK (not served by any registry here): only the members
 * TouTiaoPlugin calls. It logs what it is given under the tag "AppLog" and sends nothing.
 */
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    public static void setLogLevel(int level) {
        Log.i("AppLog", "setLogLevel " + level);
    }
}
