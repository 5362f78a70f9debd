/*
 * Gives every IStatisticsPlugin method an empty body, and getPermissions an empty array, so a
 * concrete plugin can extend this class and override only the callbacks it handles.
 */
package cc.sylerel.openapi.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;

import org.json.JSONObject;

/**
 * It is abstract but declares no abstract methods. A subclass loaded through StatisticsImpl.init
 * also needs a no-argument constructor, because init creates instances by reflection.
 */
public abstract class StatisticsProxy implements IStatisticsPlugin {
    /**
     * StatisticsImpl passes the same appInfo object to each plugin in turn.
     */
    @Override
    public void initChannel(Context context, JSONObject appInfo) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void setRegisterAccountID(String userId) {

    }

    @Override
    public void setLoginSuccess(String userId) {

    }

    @Override
    public void setPaymentStart(String pName, String pID, String cID, float amount) {

    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String pID, String cID, float amount, int curLv) {

    }

    @Override
    public void setPayment(String pName, String pID, String cID, float amount) {

    }

    /**
     * StatisticsImpl never forwards this overload. It converts it to the six-argument form with
     * isSuccess true, so override that form to receive payments.
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv) {

    }

    /**
     * StatisticsImpl forwards this form, with isSuccess set to true when the caller used the
     * five-argument overload.
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv, boolean isSuccess) {

    }

    @Override
    public void setEvent(String eventID) {

    }

    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventID) {

    }

    @Override
    public void exitSdk() {

    }

    @Override
    public void onLoginInter(String actionData) {

    }

    @Override
    public void onLoginBtn(String actionData) {

    }

    @Override
    public void onRegisterInter(String actionData) {

    }

    @Override
    public void onRegisterBtn(String actionData) {

    }

    @Override
    public void permissionResult() {

    }

    @Override
    public String[] getPermissions() {
        // Returns an empty array rather than null. StatisticsImpl skips null results, so either
        // way this plugin adds nothing to the merged permissions.
        return new String[0];
    }
}
