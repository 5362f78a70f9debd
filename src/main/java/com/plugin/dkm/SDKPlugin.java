/*
 * Connects the DKM channel SDK to the AkSDK plugin interface: host calls are forwarded to DKM, and
 * DKM login and logout results are sent back to AkSDK. onCreate stores the host activity and
 * passes it to DKM.onCreate. initChannelSDK then registers the callbacks, calls DKM.init and
 * reports init success. login, pay, logout, onBackPressed and openCustomerServiceCenter all use
 * the stored mActivity, so they depend on onCreate or initChannelSDK having set it first. The
 * remaining lifecycle, permission and role hooks are empty.
 */
package com.plugin.dkm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxy;

import com.quanenex.sdk.DKM;
import com.quanenex.sdk.callback.ILoginCallback;
import com.quanenex.sdk.callback.ILogoutCallback;
import com.quanenex.sdk.ui.activity.DkmCustomerActivity;

public class SDKPlugin extends PluginProxy{

    /**
     * Activity passed to every DKM call; it is set in onCreate, or taken from AkSDK in
     * initChannelSDK if still null.
     */
    private Activity mActivity;

    @Override
    public void attachBaseContext(Application base) {

    }

    @Override
    public void applicationOnCreate(Application application) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        DKM.onCreate(activity);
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
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void initChannelSDK() {
        // Falls back to AkSDK's current activity when onCreate has not run, so DKM.init does not
        // receive the unset field.
        if (mActivity == null){
            mActivity = AkSDK.getInstance().getActivity();
        }
        // Callbacks are registered before DKM.init; only the success outcomes are forwarded to
        // AkSDK, while loginFail and logoutFail report nothing.
        DKM.setLoginCallback(new ILoginCallback() {
            @Override
            public void loginSuccess(DkmUserInfo dkmUserInfo) {
                AkSDK.getInstance().sendLoginSuccess();
            }

            @Override
            public void loginFail() {

            }
        });
        DKM.setLogoutCallback(new ILogoutCallback() {
            @Override
            public void logoutSuccess() {
                AkSDK.getInstance().sendLogoutSuccess();
            }

            @Override
            public void logoutFail() {

            }
        });
        DKM.init(mActivity);
        // Init success is reported as soon as DKM.init returns, without waiting for any result
        // from DKM.
        AkSDK.getInstance().sendInitSuccess();
    }

    @Override
    public void login() {
        DKM.login(mActivity);
    }

    @Override
    public void pay(AkPayParam akPayParam) {
        DKM.pay(mActivity,akPayParam);
    }

    @Override
    public void CheckUpdateStart(AkRoleParam akRoleParam) {

    }

    @Override
    public void CheckUpdateFinish(AkRoleParam akRoleParam) {

    }

    @Override
    public void ClickEnterGameButton(AkRoleParam akRoleParam) {

    }

    @Override
    public void createRole(AkRoleParam akRoleParam) {

    }

    @Override
    public void enterGame(AkRoleParam akRoleParam) {

    }

    @Override
    public void roleUpLevel(AkRoleParam akRoleParam) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

    }

    @Override
    public void logout() {
        DKM.logout(mActivity);
    }

    @Override
    public boolean onBackPressed() {
        DKM.onBackPressed(mActivity);
        // Always returns true once DKM has handled the back press.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void showFloat() {

    }

    @Override
    public void closeFloat() {

    }

    @Override
    public void openCustomerServiceCenter() {
        // Starts DKM's customer service screen from the stored activity, so mActivity must already
        // be set.
        Intent intent = new Intent(mActivity, DkmCustomerActivity.class);
        mActivity.startActivity(intent);
    }
}
