/*
 * Static entry point for an account SDK. It keeps init and login state in public static flags and
 * guards login, logout and pay with them. onCreate must run first: it builds the floating view and
 * sets the init flag that login and checkInitAndLogin require. login picks a register, quick-login
 * or login-tip dialog from stored users and the "autoLogin" preference. pay hands off to
 * PayController and only handles the real-name failure path itself.
 */
package com.quanenex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.PayController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;

import com.quanenex.sdk.alarm.AlarmService;
import com.quanenex.sdk.callback.CallbackManager;
import com.quanenex.sdk.callback.ILoginCallback;
import com.quanenex.sdk.callback.ILogoutCallback;
import com.quanenex.sdk.floatball.FloatView;
import com.quanenex.sdk.ui.dialog.DkmBindIdDialog;
import com.quanenex.sdk.ui.dialog.DkmExitDialog;
import com.quanenex.sdk.ui.dialog.DkmFastLoginDialog;
import com.quanenex.sdk.ui.dialog.DkmLoginTipDialog;
import com.quanenex.sdk.ui.dialog.DkmRegisterDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayTipsDialog2;

import org.json.JSONObject;

public class DKM {
    /**
     * One FloatView shared by every static call. It is null before onCreate and after onDestroy,
     * and showFloat and hideFloat need it set.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatView mFloatView;

    /**
     * Read by login and checkInitAndLogin, and cleared by logout.
     */
    public static boolean SDK_LOGIN_FLAG = false;
    public static boolean SDK_LOGOUT_FLAG = false;
    public static boolean SDK_INIT_FLAG = false;

    public static void onCreate(Activity context) {
        mFloatView = new FloatView(context);
        SDK_INIT_FLAG = true;
    }

    public static void onDestroy() {
        mFloatView.onDestroy();
        mFloatView = null;
    }

    public static void init(Context context) {

    }

    public static void login(Context context) {
        if (!SDK_INIT_FLAG) {
            AKLogUtil.e("未初始化");
            return;
        }
        // A login while logged in ends that session first.
        if (SDK_LOGIN_FLAG) {
            // logout writes "autoLogin" as false before the preference is read below. After this
            // call, auto-login therefore happens only when getPartnerOut() is 1.
            logout(context);
        }

        StatisticsImpl.getInstance().onLoginInter("");

        boolean hasUser = false;
        boolean autoLogin = false;

        // Any stored user counts. Only the first record is shown in the tip dialog.
        UserData userData = DbHelper.getInstance().getFirst();
        if (userData != null) {
            hasUser = true;
        }
        boolean autoPre = SharedPreferencesUtil.getBoolean(context, "autoLogin");
        if ((autoPre || AkSDK.getInstance().getPartnerOut() == 1) && !SDK_LOGIN_FLAG) {
            autoLogin = true;
        }
        AKLogUtil.d("hasUser==>" + hasUser);
        AKLogUtil.d("autoLogin==>" + autoLogin);
        // A stored user with auto-login shows the tip dialog, no stored user shows the register
        // dialog, and a stored user without auto-login shows the quick-login dialog.
        if (autoLogin && hasUser) {
            //登陆
            AKLogUtil.d("username==>" + userData.username);
            new DkmLoginTipDialog(context, userData).show();
        } else if (!hasUser) {
            //注册
            new DkmRegisterDialog(context).show();
        } else {
            new DkmFastLoginDialog(context).show();
        }
    }

    public static void logout(Context context) {
        // Does nothing, and fires no callback, unless init and login flags are both set.
        if (checkInitAndLogin()) {
            // Cleared so the next login call does not choose the auto-login tip dialog.
            SharedPreferencesUtil.putValue(context, "autoLogin", false);
            DKM.hideFloat();
            AlarmService.stopService(context);
            SDK_LOGOUT_FLAG = true;
            SDK_LOGIN_FLAG = false;
            if (CallbackManager.mLogoutCallback != null) {
                CallbackManager.mLogoutCallback.logoutSuccess();
            }

        }
    }

    public static void pay(final Context context, AkPayParam payParam) {
        if (checkInitAndLogin()) {
            // onSuccess does nothing here, and only onFail with code 991 gets handling.
            PayController.startPay(context, payParam, null, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject result) {

                }

                @Override
                public void onFail(JSONObject result) {
                    // 实名认证
                    int code = result.optInt("code");
                    if (code == 991) {
                        final DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();

                        // Users not yet checked get the ID-binding dialog, which marks the cached
                        // user as checked on success. Users already checked get the server's
                        // message in a tips dialog.
                        if ( dkmUserInfo.getIdCheck() == 0) {
                            new DkmBindIdDialog.Builder().setUid(dkmUserInfo.getUserId()).setToken(dkmUserInfo.getSdkToken()).setCallback(new DkmBindIdDialog.Callback() {
                                @Override
                                public void onResult(boolean success, String idCard) {
                                    if (success) {
                                        AkSDK.getInstance().getUserInfo().setIdCheck(1);
                                    }

                                }
                            }).show(context);

                        } else {
                            String tipsMsg = result.optString("message");
                            new DkmPayTipsDialog2(context, tipsMsg).show();
                        }

                    }
                }
            });
        }
    }


    public static void onBackPressed(Context context) {
        new DkmExitDialog(context).show();
    }

    // 回调接口
    public static void setLoginCallback(ILoginCallback loginCallback) {
        CallbackManager.mLoginCallback = loginCallback;
    }

    public static void setLogoutCallback(ILogoutCallback logoutCallback) {
        CallbackManager.mLogoutCallback = logoutCallback;
    }

    /**
     * Init is checked before login, so an uninitialised SDK logs only the first message.
     */
    private static boolean checkInitAndLogin() {
        if (!SDK_INIT_FLAG) {
            AKLogUtil.d("未初始化");
            return false;
        }
        if (!SDK_LOGIN_FLAG) {
            AKLogUtil.d("用户未登录");
            return false;
        }
        return true;
    }

    public static void showFloat() {
        mFloatView.show();
    }

    public static void hideFloat() {
        mFloatView.hide();
    }

}
