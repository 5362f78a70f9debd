/*
 * Sends analytics events through the Http builder, filling user fields from the SDK's current user
 * and role fields from an AkRoleParam. postPayEvent and the three-argument postEvent both end in
 * the four-argument postEvent, which adds the user, extra and role groups only when each is
 * present. postSdkEvent posts to a separate log URL and requires every input. Results are only
 * logged, so no caller learns whether a post succeeded.
 */
package cc.sylerel.openapi.framework.controller;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseJsonResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.util.AKLogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件管理器
 */
public class EventController {
    /**
     * 上报支付事件
     *
     * @param event     事件类型
     * @param roleParam 角色
     * @param orderId   订单ID
     * @param payType   支付类型
     */
    public static void postPayEvent(final String event, final AkRoleParam roleParam, String orderId, String payType) {
        // Pay details go in the generic ext1 and ext2 slots rather than in dedicated fields.
        Map<String, String> sdkParam = new HashMap<>();
        sdkParam.put("ext1", orderId);
        sdkParam.put("ext2", payType);
        postEvent(event, roleParam, sdkParam);
    }

    /**
     * 上报事件
     *
     * @param event     事件类型
     * @param roleParam 角色
     * @param extra     额外参数
     */
    public static void postEvent(final String event, AkRoleParam roleParam, Map<String, String> extra) {
        // Events without an error message are sent with an empty msg.
        postEvent(event, "", roleParam, extra);
    }

    /**
     * 上报事件
     *
     * @param event     事件
     * @param msg       错误信息
     * @param roleParam 角色
     * @param extra     额外参数
     */
    public static void postEvent(final String event, final String msg, AkRoleParam roleParam, Map<String, String> extra) {
        // A null user leaves out user_id and user_name rather than failing.
        DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();
        Http http = Http.url(HttpContract.SDK_EVENT_URL)
                .param("type", "event");
        if (dkmUserInfo != null) {
            http.param("user_id", dkmUserInfo.getUserId())
                    .param("user_name", dkmUserInfo.getUserName());
        }

        if (extra != null) {
            http.param(extra);
        }

        // Role fields are all or nothing: a null roleParam omits every one of them. The level is
        // turned into a string by concatenation.
        if (roleParam != null) {
            http.param("role_id", roleParam.getRoleId())
                    .param("role_lev", roleParam.getRoleLevel() + "")
                    .param("role_name", roleParam.getRoleName())
                    .param("server_id", roleParam.getServerId())
                    .param("server_name", roleParam.getServerName());
        }

        // All three callbacks log through AKLogUtil.e at error level, even on success, and none
        // retries.
        http.param("msg", msg)
                .param("event", event)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        AKLogUtil.e("数据上报成功");
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        AKLogUtil.e("数据上报失败：" + message);
                    }

                    @Override
                    public void onError(IOException exception) {
                        AKLogUtil.e("数据上报异常：" + exception.toString());
                    }
                });
    }


    /**
     * 上报SDK日志事件
     *
     * @param type      日志类型
     * @param roleParam 角色
     */
    public static void postSdkEvent(final String type, AkRoleParam roleParam) {
        // Unlike postEvent there are no null checks: the current user and roleParam must both be
        // non-null, or a NullPointerException is thrown before any request is built.
        DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();
        // Uses the caller's type instead of the fixed "event" type, and sends no msg or event
        // field.
        Http.url(HttpContract.SDK_LOG_URL)
                .param("type", type)
                .param("user_id", dkmUserInfo.getUserId())
                .param("user_name", dkmUserInfo.getUserName())
                .param("role_id", roleParam.getRoleId())
                .param("role_lev", String.valueOf(roleParam.getRoleLevel()))
                .param("role_name", roleParam.getRoleName())
                .param("server_id", roleParam.getServerId())
                .param("server_name", roleParam.getServerName())
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        AKLogUtil.e("sdk_log数据上报成功");
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        AKLogUtil.e("sdk_log数据上报失败：" + message);
                    }

                    @Override
                    public void onError(IOException exception) {
                        AKLogUtil.e("sdk_log数据上报异常：" + exception.toString());
                    }
                });
    }
}
