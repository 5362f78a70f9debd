/*
 * Contract for a push plugin: an application hook, a channel setup that receives app info as JSON,
 * and activity lifecycle hooks named like the ones the game forwards to AkSDK.
 */
package cc.sylerel.openapi.framework.proxy.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 推送插件接口，实现类由配置SDK_PUSH_PLUGIN指定
 */
public interface IPushPlugin {
    void onApplicationCreate(Application application);

    void initChannel(Context context, JSONObject appInfo);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();
}
