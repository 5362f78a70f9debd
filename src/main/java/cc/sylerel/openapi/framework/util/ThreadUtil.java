/*
 * Posts work to the main thread through one Handler; even a runnable posted from the main thread
 * runs later, not inline.
 */
package cc.sylerel.openapi.framework.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
