/*
 * Wraps android.util.Log so that a message is written only when AkSDKConfig.isDebug() returns true
 * at the moment of the call. The one-argument methods write under a fixed tag, the two-string
 * overloads take the tag from the caller, and the Throwable overload hands the exception to Log.e.
 */
package cc.sylerel.openapi.framework.util;

import android.util.Log;

import cc.sylerel.openapi.framework.config.AkSDKConfig;

public class AKLogUtil {

    /**
     * The tag used by the single-message and Throwable overloads. The caller-tag overloads do not
     * use it.
     */
    private static final String LOG_TAG = "AkSDK";

    public static void d(String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (AkSDKConfig.isDebug()) {
            Log.e(LOG_TAG, msg, throwable);
        }
    }

    //Custom tag
    public static void d(String TAG, String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (AkSDKConfig.isDebug()) {
            Log.i(TAG, msg);
        }
    }
}
