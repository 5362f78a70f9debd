/*
 * Stand-in for the ByteDance AppLog SDK (not served by any registry here): only the members
 * TouTiaoPlugin calls. It logs what it is given under the tag "AppLog" and sends nothing.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
