/*
 * Single-method callback taking an int result code and a JSON payload.
 */
package cc.sylerel.openapi.framework.callback;

import org.json.JSONObject;

/**
 * 游戏设置的结果回调，code见AkSdkImpl
 */
public interface AkResultCallback {
    void onResult(int code, JSONObject data);
}
