/*
 * Signs a player in by account, phone code, guest device id or saved token, or registers a new
 * account, then turns the server's login data into SDK state. Each entry point validates input,
 * posts to its endpoint under a progress dialog, gives the raw response to the caller's callback
 * and then calls parserLogin. parserLogin may first require real-name verification through
 * DkmBindIdDialog. loginSuccess then either shows a curfew dialog or builds the DkmUserInfo and
 * stores it in AkSDK and the local database. It then saves config and preferences, reports
 * statistics, starts AlarmService and notifies CallbackManager's login callback.
 */
package com.quanenex.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseDialogResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.util.DeviceUtil;
import cc.sylerel.openapi.framework.util.MD5Util;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.DKM;
import com.quanenex.sdk.alarm.AlarmService;
import com.quanenex.sdk.callback.CallbackManager;
import com.quanenex.sdk.ui.dialog.DkmBindIdDialog;
import com.quanenex.sdk.ui.dialog.DkmTimeOutDialog;

import java.io.IOException;

import org.json.JSONObject;

/**
 * description:登录有关Controller
 */
public class LoginController {

    public static void register(final Context context, String username, String password, final SdkCallback callback) {
        // Both fields must be 6 to 12 characters here. login below checks only the minimum, so a
        // 13-character password passes there.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
        } else if (username.length() < 6 || username.length() > 12) {
            ToastUtil.show(context, "用户名格式错误,用户名为6-12个字母或数字");
        } else if (password.length() < 6 || password.length() > 12) {
            ToastUtil.show(context, "密码格式错误,密码为6-12个字母或数字");
        } else {
            Http.url(HttpContract.SDK_REGISTER_URL)
                    .param("username", username)
                    .param("password", MD5Util.encode(password).toLowerCase())
                    .post(new BaseDialogResponse(context, "账号注册中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            // The true flag marks a registration, so loginSuccess reports it to
                            // statistics even when is_new is not 1.
                            parserLogin(context, jsonObject, true);
                        }

                        @Override
                        public void onFail(JSONObject response, String message) {
                        }
                    });
        }

    }

    /**
     * 账号登录
     *
     * @param context
     * @param username 用户名
     * @param password 密码
     * @param callback
     */
    public static void login(final Context context, String username, String password, final SdkCallback callback) {
        // Checks stop at the first failure. A short password gets a generic wrong-credentials
        // message rather than one naming the password.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
        } else if (username.length() < 6) {
            ToastUtil.show(context, "用户名过短，用户名为6-12个字母或数字");
        } else if (password.length() < 6) {
            ToastUtil.show(context, "用户名或是密码错误");
        } else {
            StatisticsImpl.getInstance().onLoginBtn("");
            Http http = Http.url(HttpContract.SDK_LOGIN_URL);
            // partner_out is added only when the configured partner id is not "1". An empty or
            // missing stored value is sent as "0".
            if (!"1".equals(AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_PARTNER_ID_NAME))) {
                // AK_PARTNER_ID不为1时登录参数加上 partner_out
                String partnerOut = SharedPreferencesUtil.getString(context, "partner_out");
                if (TextUtils.isEmpty(partnerOut)) {
                    partnerOut = "0";
                }
                http.param("partner_out", partnerOut);
            }
            http.param("username", username)
                    .param("password", MD5Util.encode(password).toLowerCase())
                    .post(new BaseDialogResponse(context, "用户登录") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The caller is notified before parserLogin runs, so it has already
                            // seen success if parserLogin then throws for a missing data object.
                            callback.onSuccess(jsonObject);
                            parserLogin(context, jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject response, String message) {
                            callback.onFail(response);
                        }

                        @Override
                        public void onError(IOException ex) {
                            // Network errors reach the caller as onFail with a null response, so
                            // SdkCallback implementations must accept null.
                            callback.onFail(null);
                        }
                    });

        }
    }

    public static void mobileLogin(final Context context, final String phone, String code, final SdkCallback callback) {
        // The phone must be 8 to 12 characters; for example, 13 characters gets the format toast.
        // The code is only checked for emptiness.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "手机号码不能为空");
        } else if (phone.length() < 8) {
            ToastUtil.show(context, "手机号码不正确");
        } else if (phone.length() > 12) {
            ToastUtil.show(context, "请输入正确格式的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "验证码不能为空");
        } else {
            StatisticsImpl.getInstance().onLoginBtn("");
            Http.url(HttpContract.SDK_MOBILE_URL)
                    .param("phone", phone)
                    .param("code", code)
                    .post(new BaseDialogResponse(context, "加载中...") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            parserLogin(context, jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject response, String message) {
                        }
                    });
        }
    }

    /**
     * 游客登录
     *
     * @param context
     * @param callback
     */
    public static void guestLogin(final Context context, final SdkCallback callback) {
        StatisticsImpl.getInstance().onLoginBtn("");
        // Guest accounts are keyed by the SDK's device id, so there is no input to validate.
        Http.url(HttpContract.SDK_GUEST_URL)
                .param("dkm_device", DeviceUtil.getAppDkmDeviceId())
                .post(new BaseDialogResponse(context, "游客登录") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                        parserLogin(context, jsonObject);
                    }

                    @Override
                    public void onFail(JSONObject response, String message) {
                    }
                });
    }

    public static void tokenLogin(final Context context, UserData userData, final SdkCallback callback) {
        StatisticsImpl.getInstance().onLoginBtn("");
        /**
         * 没有token时走用户名登录
         */
        if (TextUtils.isEmpty(userData.token)) {
            // With no saved token this falls back to account login with the stored username and
            // password, including its validation and toasts.
            login(context, userData.username, userData.password, callback);
        } else {
            Http.url(HttpContract.SDK_TOKEN_LOGIN_URL)
                    .param("user_id", String.valueOf(userData.uid))
                    .param("sdk_token", userData.token)
                    .post(new BaseDialogResponse(context, "用户登录") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            parserLogin(context, jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject response, String message) {
                            callback.onFail(response);

                        }

                        @Override
                        public void onError(IOException ex) {
                            callback.onFail(null);

                        }
                    });
        }
    }

    /**
     * Used by every path except registration.
     */
    private static void parserLogin(Context context, JSONObject jsonObject) {
        parserLogin(context, jsonObject, false);
    }

    private static void parserLogin(final Context context, JSONObject jsonObject, final boolean isRegister) {
        // A response without data throws NullPointerException, after the caller's onSuccess has
        // already run.
        final JSONObject dataObject = jsonObject.optJSONObject("data");
        if(dataObject!=null){
            String id_check = dataObject.optString("id_check");
            String sdk_check_id = dataObject.optString("sdk_check_id");
            // 未实名且 sdk_check_id 为 1 或 3 时先弹出实名认证
            if (id_check.equals("0")) {
                if (sdk_check_id.equals("1") || sdk_check_id.equals("3")) {
                    String userId = dataObject.optString("user_id");
                    String sdkToken = dataObject.optString("sdk_token");
                    new DkmBindIdDialog.Builder()
                            .setUid(userId)
                            .setToken(sdkToken)
                            .setSdkCheckId(sdk_check_id)
                            .setCallback(new DkmBindIdDialog.Callback() {
                                @Override
                                public void onResult(boolean success, String idCard) {
                                    // The dialog's success flag becomes isIdBind. It lets the
                                    // login pass a curfew and forces IdCheck to 1.
                                    loginSuccess(context, dataObject, isRegister, success);
                                }
                            }).show(context);
                } else {
                    loginSuccess(context, dataObject, isRegister, false);

                }
            } else {
                loginSuccess(context, dataObject, isRegister, false);
            }
        }else{
            throw new NullPointerException("获取登录信息异常");
        }
    }

    private static void loginSuccess(final Context context, JSONObject data, boolean isRegister, boolean isIdBind) {
        // The flags are set before the curfew check, so they change even when the curfew dialog
        // ends the flow.
        DKM.SDK_LOGOUT_FLAG = false;
        DKM.SDK_LOGIN_FLAG = true;
        JSONObject curfewObject = data.optJSONObject("curfew");
        // A type-1 curfew blocks the login: only the dialog is shown, and no user info is stored
        // and no callback fires. A verification that has just succeeded (isIdBind true) skips this
        // check.
        if(curfewObject!=null && curfewObject.optInt("curfew_type")==1 && !isIdBind){
            new DkmTimeOutDialog(context, curfewObject.optString("curfew_tips")).show();
        }else{
            String userId = data.optString("user_id");
            String username = data.optString("username");
            String specialUser = data.optString("specialUser");
            int userStatus = data.optInt("userStatus");
            String nick_name = data.optString("nick_name");
            String channelId = data.optString("channelId");
            String gameId = data.optString("gameId");
            String phone = data.optString("phone");
            String token = data.optString("token");
            String sdk_token = data.optString("sdk_token");
            // These three must be integer strings because Integer.parseInt below throws on
            // anything else. A missing key falls back to "0"; for example, no bind_phone gives
            // BindPhone 0.
            String bind_phone = data.optString("bind_phone", "0");
            String user_type = data.optString("user_type", "0");
            String id_check = data.optString("id_check", "0");
            int is_new = data.optInt("is_new");

            DkmUserInfo userInfo = new DkmUserInfo();
            userInfo.setUserId(userId);
            userInfo.setUserName(username);
            userInfo.setSpecialUser(specialUser);
            userInfo.setUserStatus(userStatus);
            userInfo.setNickName(nick_name);
            userInfo.setChannelId(channelId);
            userInfo.setGameId(gameId);
            userInfo.setPhone(phone);
            userInfo.setToken(token);
            userInfo.setSdkToken(sdk_token);
            userInfo.setBindPhone(Integer.parseInt(bind_phone));
            userInfo.setUserType(Integer.parseInt(user_type));
            userInfo.setIdCheck(Integer.parseInt(id_check));

            if (isIdBind) {
                // A successful verification in this session overrides the server's id_check value.
                userInfo.setIdCheck(1);
            }

            // Stored before AlarmService starts and the login callback runs, so both see the new
            // user.
            AkSDK.getInstance().setUserInfo(userInfo);

            String kfText = data.optString("kf_text");
            // A value not starting with "http" gets "http:" in front, and a missing "?" is
            // appended. For example, an empty kf_text becomes "http:?".
            if(!kfText.startsWith("http")){
                kfText="http:"+kfText;
            }
            if(!kfText.contains("?")){
                kfText = kfText+"?";
            }
            AkSDKConfig.saveSdkConfig(AkSDKConfigContract.KF_TEXT_NAME,kfText);

            // The saved record holds sdk_token and an empty password, so tokenLogin takes the
            // token route for it.
            UserData localUserData = new UserData(
                    userId,
                    sdk_token,
                    user_type,
                    username,
                    ""
            );
            DbHelper.getInstance().save(localUserData);
            SharedPreferencesUtil.putValue(context, "autoLogin", true);
            SharedPreferencesUtil.putValue(context, "loginType", user_type);
            // The float is shown when close_float is "1" or AkSDK reports partner_out 1.
            boolean isShowFloat = data.optString("close_float").equals("1") ||
                    AkSDK.getInstance().getPartnerOut() == 1;
            if (isShowFloat)
                DKM.showFloat();

            // Registration is reported for the register flow or when the server sets is_new to 1.
            if (isRegister || is_new == 1)
                StatisticsImpl.getInstance().setRegisterAccountID(userId);

            StatisticsImpl.getInstance().setLoginSuccess(userId);

            // Repeated logins add no extra timers, because AlarmService ignores starts while its
            // check is running.
            AlarmService.actionStart(context);

            // Notified last, after all local state is saved. Nothing is called if no login
            // callback is registered.
            if (CallbackManager.mLoginCallback != null) {
                CallbackManager.mLoginCallback.loginSuccess(userInfo);
            }
        }
    }
}
