/*
 * Static helpers that check user input for sending SMS codes, real-name verification, phone
 * binding, password change, password reset by phone and phone lookup, then post each valid form to
 * its server endpoint. Every method tests its fields in a fixed order and shows a toast for the
 * first one that fails, returning without any request. Valid input is posted while a progress
 * dialog with the given text is shown. A success response is handed unchanged to the caller's
 * SdkCallback. After success, the two password methods also update the locally stored account
 * through DbHelper.
 */
package com.quanenex.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseDialogResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.util.MD5Util;
import cc.sylerel.openapi.framework.util.ParamsUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import org.json.JSONObject;

public class CommonController {
    /**
     * 通用的短信验证码发送方法
     *
     * @param context
     * @param uid     用户id
     * @param phone   手机号
     * @param type    短信类型
     * @param callback
     */
    public static void sendSms(final Context context, String uid, String phone, String type, final SdkCallback callback) {
        // Only emptiness and a minimum of 8 characters are checked. For example, a 7-character
        // number gets the "incorrect" toast and no SMS is requested.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "手机号码不能为空");
        } else if (phone.length() < 8) {
            ToastUtil.show(context, "手机号码不正确");
        } else {
            // uid and type are sent as given with no check here, so one method serves every kind
            // of SMS the caller asks for.
            Http.url(HttpContract.SDK_SMS_URL)
                    .param("phone", phone)
                    .param("type", type)
                    .param("uid", uid)
                    .post(new BaseDialogResponse(context, "短信发送中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }

    public static void bindId(
            Context context, String userId, String token,
            final String name, final String idcard, final SdkCallback callback) {
        // Each field is checked for emptiness first and format second, name before ID number, so
        // the user sees one message at a time.
        if (name.equals("")) {
            ToastUtil.show(context, "请输入名字！");
        } else if (!ParamsUtil.checkRealName(name)) {
            ToastUtil.show(context, "请输入正确的真实姓名！");
        } else if (idcard.equals("")) {
            ToastUtil.show(context, "请输入身份证号码！");
        } else if (!ParamsUtil.checkIdCard(idcard)) {
            ToastUtil.show(context, "请输入正确的身份证号码！");
        } else {
            // userId and token come from the caller rather than from AkSDK, so this can run before
            // AkSDK holds a user.
            Http.url(HttpContract.SDK_BIND_ID_URL)
                    .param("user_id", userId)
                    .param("sdk_token", token)
                    .param("truename", name)
                    .param("idno", idcard)
                    .post(new BaseDialogResponse(context, "认证中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }

    public static void bindPhone(Context context, String mobile, String code, final SdkCallback callback) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(context, "请输入手机号码");
        } else if (!ParamsUtil.checkMobile(mobile)) {
            ToastUtil.show(context, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
        } else {
            // Unlike bindId, the identity comes from the current AkSDK user, so a user must be
            // logged in before this is called.
            DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();
            Http.url(HttpContract.SDK_BIND_PHONE_URL)
                    .param("phone", mobile)
                    .param("code", code)
                    .param("user_id", dkmUserInfo.getUserId())
                    .param("sdk_token", dkmUserInfo.getSdkToken())
                    .post(new BaseDialogResponse(context, "绑定中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);

                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }

    public static void changePwd(
            Context context,
            final String oldPwd,
            final String newPwd,
            final SdkCallback callback
    ) {
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(context, "请输入旧密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(context, "请输入新密码");
        } else if (newPwd.length() < 6) {
            ToastUtil.show(context, "请输入6-12个字母或数字的新密码！");
        } else {
            // final because the success callback reads its user id to update the local record.
            final DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();
            Http.url(HttpContract.SDK_CHANGE_PWD_URL)
                    .param("user_id", dkmUserInfo.getUserId())
                    .param("sdk_token", dkmUserInfo.getSdkToken())
                    .param("old_password", MD5Util.encode(oldPwd).toLowerCase())
                    .param("password", MD5Util.encode(newPwd).toLowerCase())
                    .post(new BaseDialogResponse(context, "正在提交") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            // Runs after the caller's callback. The local store is given the new
                            // password as typed, not its digest.
                            DbHelper.getInstance().resetPassword(dkmUserInfo.getUserId(), newPwd);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }

    public static void changePwdMobile(
            Context context, final String uid, final String phone, final String code, final String password,
            final SdkCallback callback) {
        // checkMobile alone decides on the phone number, and the password has only a minimum
        // length of 6.
        if (!ParamsUtil.checkMobile(phone)) {
            ToastUtil.show(context, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
        } else if (password.length() < 6) {
            ToastUtil.show(context, "新密码的长度不能少于6位");
        } else {
            // The server identifies the account by phone and SMS code. uid is not sent; it only
            // keys the local password update.
            Http.url(HttpContract.SDK_CHANGE_PWD_MOBILE_URL)
                    .param("phone", phone)
                    .param("code", code)
                    .param("password", MD5Util.encode(password).toLowerCase())
                    .post(new BaseDialogResponse(context, "正在提交") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            DbHelper.getInstance().resetPassword(uid, password);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }

    /**
     * 根据用户名找到用户的手机
     * @param context
     * @param username 用户名
     * @param callback
     */
    public static void findPhoneByName(Context context, final String username, final SdkCallback callback){
        // Only emptiness is checked before the lookup is posted.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, "请输入账号");
        } else {
            Http.url(HttpContract.SDK_GET_PHONE_BY_NAME_URL)
                    .param("username", username)
                    .post(new BaseDialogResponse(context, "请稍后") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                        }
                    });
        }
    }
}
