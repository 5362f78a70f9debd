/*
 * Contract that a plugin implements so the host can forward activity lifecycle callbacks,
 * application startup, activity and permission results, back presses, state saving and game events
 * to it. The game events include login, logout, payment, update checks, role creation, entering
 * the game, level-ups, the floating bar and customer service. PluginProxyImpl implements it by
 * handing every call to a single instance loaded by class name.
 */
package cc.sylerel.openapi.framework.proxy.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;

public interface IPluginProxy {
    /**
     * Activity生命周期 代理方法
     */
    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent newIntent);

    void attachBaseContext(Application application);
    
    void applicationOnCreate(Application application);

    void initChannelSDK();

    void login();

    void logout();

    void pay(AkPayParam payParam);

    void CheckUpdateStart(AkRoleParam roleParam);

    void CheckUpdateFinish(AkRoleParam roleParam);

    void ClickEnterGameButton(AkRoleParam roleParam);

    void createRole(AkRoleParam roleParam);

    void enterGame(AkRoleParam roleParam);

    void roleUpLevel(AkRoleParam roleParam);

    /**
     * ActivityResult 代理方法
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * onRequestPermissionsResult 代理方法
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * onBackPressed 代理方法
     */
    boolean onBackPressed();


    /**
     * 显示浮动栏
     */
    void showFloat();

    void closeFloat();

    void openCustomerServiceCenter();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

}
