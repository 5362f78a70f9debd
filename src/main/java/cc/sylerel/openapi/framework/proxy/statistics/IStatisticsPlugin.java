/*
 * Declares the callbacks a statistics plugin receives: channel setup with an app-info JSON object,
 * application and activity lifecycle events, account registration and login, payment start and
 * completion in plain and game forms (the game forms also carry role and pay parameters), named
 * events, login and register actions, SDK exit and permission handling. StatisticsImpl implements
 * it to pass each call on to every loaded plugin, and StatisticsProxy supplies empty bodies for
 * all of them.
 */
package cc.sylerel.openapi.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;

import org.json.JSONObject;

public interface IStatisticsPlugin {


    void initChannel(Context context, JSONObject appInfo);

    void onApplicationCreate(Application application);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();
    
    void setRegisterAccountID(String userId);

    void setLoginSuccess(String userId);

    void setPaymentStart(String pName, String pID , String cID , float amount);

    void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String pID , String cID , float amount, int curLv);

    void setPayment(String pName, String pID , String cID , float amount);

    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv);

    /**
     * isSuccess is passed through unchanged. StatisticsImpl's five-argument overload calls this
     * one with true.
     */
    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv, boolean isSuccess);

    void setEvent(String eventID);
    void setGameEvent(AkRoleParam roleParam, String eventID);

    void exitSdk();

    void onLoginInter(String actionData);

    void onLoginBtn(String actionData);

    void onRegisterInter(String actionData);

    void onRegisterBtn(String actionData);

    void permissionResult();
    /**
     * StatisticsImpl merges the arrays from all plugins into one array without duplicates, and it
     * skips a plugin that returns null.
     */
    String[] getPermissions();
}
