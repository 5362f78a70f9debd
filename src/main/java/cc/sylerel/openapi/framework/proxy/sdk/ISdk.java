/*
 * Declares the SDK facade the game and plugins program against. On top of the lifecycle and
 * business calls inherited from IPluginProxy, it adds init, sending results to the game's
 * callback, and access to the current activity, application, role parameters, user and partner
 * value. The implementing class keeps all of this in one place, so plugins can read shared state
 * without holding their own copies.
 */
package cc.sylerel.openapi.framework.proxy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cc.sylerel.openapi.framework.callback.AkResultCallback;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.proxy.extra.IExtra;
import cc.sylerel.openapi.framework.proxy.plugin.IPluginProxy;

import org.json.JSONObject;

/**
 * Implementations report results through sendResult with a numeric code; the send methods for
 * init, login, logout and pay each build their own payload before calling it.
 */
public interface ISdk extends IPluginProxy {

    /**
     * 初始化SDK
     */
    void init(Context context);

    /**
     * 设置SDK回调监听
     */
    void setResultCallback(AkResultCallback resultCallback);

    /**
     * 触发SDK回调
     */
    void sendResult(int code, JSONObject data);

    /**
     * SDK初始化完成回调
     */
    void sendInitSuccess();

    /**
     * SDK登录成功回调
     */
    void sendLoginSuccess();

    /**
     * SDK登出操作
     */
    void sendLogoutSuccess();

    /**
     * SDK支付成功操作
     */
    void sendPaySuccess(AkPayParam result);

    /**
     * 获取Activity实例
     */
    Activity getActivity();

    /**
     * 获取Application
     */
    Application getApplication();

    /**
     * 获取创角参数
     */
    AkRoleParam getCreateRoleParam();

    /**
     * 获取进入游戏参数
     */
    AkRoleParam getEnterRoleParam();

    /**
     * 获取升级游戏参数
     */
    AkRoleParam getLevelRoleParam();

    /**
     * 设置初始化状态
     */
    void setInitStatus(boolean initStatus);

    /**
     * 设置渠道
     */
    void setPartnerOut(int partnerOut);

    /**
     * 获取渠道
     */
    int getPartnerOut();

    /**
     * 设置用户数据
     */
    void setUserInfo(DkmUserInfo userInfo);

    /**
     * 获取当前登录用户数据
     */
    DkmUserInfo getUserInfo();
    /**
     * 添加SDK功能接口
     */
    void addExtraInterface(IExtra iExtra);

    /**
     * 移除SDK功能接口
     */
    void removeExtraInterface(IExtra iExtra);


}
