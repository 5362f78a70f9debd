/*
 * Forwards the Application's attach and create steps to AkSDK in the order Android calls them:
 * attachBaseContext first, then onCreate, each after super.
 */
package cc.sylerel.openapi;

import android.app.Application;
import android.content.Context;

/**
 * 游戏的Application需继承此类，SDK在这里读取配置并加载插件
 */
public class DkmApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AkSDK.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AkSDK.getInstance().applicationOnCreate(this);
    }
}
