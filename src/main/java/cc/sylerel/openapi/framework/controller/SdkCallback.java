/*
 * Caller-supplied listener that is given JSON data on success or on failure.
 */
package cc.sylerel.openapi.framework.controller;

import org.json.JSONObject;

public interface SdkCallback {
    void onSuccess(JSONObject jsonObject);

    void onFail(JSONObject jsonObject);
}
