/*
 * Holds the server endpoints as static strings built once from two configured hosts. Most entries
 * append a method query to the base host, and a few append a path instead. Only SDK_EVENT_URL uses
 * the event host.
 */
package cc.sylerel.openapi.framework.net;

import cc.sylerel.openapi.framework.config.AkSDKConfig;

public class HttpContract {


    //域名，类加载时取配置AK_URLV2、AK_URLEVENTV2（AkSDKConfig.loadConfig先读完配置文件），下面的地址由它拼成
    public static String SDK_BASE_HOST = AkSDKConfig.readSdkConfig("AK_URLV2", "http://sdk.example/");
    public static String SDK_EVENT_HOST = AkSDKConfig.readSdkConfig("AK_URLEVENTV2", "http://event.example/");

    /**
     * Static initialisers run in textual order, so the hosts must stay above every URL built from
     * them. These are non-final statics, so assigning SDK_BASE_HOST later does not change URLs
     * already built.
     */
    public static String SDK_INIT_URL = SDK_BASE_HOST + "?method=user.init";//初始化


    //统计相关
    public static String SDK_EVENT_URL = SDK_EVENT_HOST + "?method=user.log";//事件上报

    /**
     * Shares the user.log method with SDK_EVENT_URL but goes to the base host instead of the event
     * host.
     */
    public static String SDK_LOG_URL = SDK_BASE_HOST + "?method=user.log";//日志上报

    /**
     * Path entries are joined straight onto the host with no separator, so the configured host
     * needs its own trailing slash.
     */
    public static String SDK_PARTNER_LOGIN_URL = SDK_BASE_HOST + "partner/auth";//渠道登陆验证

    /**
     * This entry and SDK_GO_URL carry their own query after the game/ path.
     */
    public static String SDK_GET_PARTNER_PAY_STATUS_URL = SDK_BASE_HOST + "game/?ct=Games&ac=getPartnerPayStatus";//查询渠道支付状态


    /**
     * Example: with a base host ending in a slash, this becomes that host followed by
     * ?method=user.init style text; Http.buildUrl then adds "&" and the sorted params after it.
     */
    public static String SDK_ORDER_ID_URL = SDK_BASE_HOST + "?method=pay.order";//获取订单
    public static String SDK_PAY_URL = SDK_BASE_HOST + "?method=pay.pay";//支付信息
    public static String SDK_PAY_CHECK_URL = SDK_BASE_HOST + "?method=pay.check";//支付检测

    public static String SDK_PARTNER_ORDER_URL = SDK_BASE_HOST + "partner/order";//渠道下单
    public static String SDK_PARTNER_PAY_URL = SDK_BASE_HOST + "partner/pay";//渠道支付上报


    //登陆系统
    public static String SDK_LOGIN_URL = SDK_BASE_HOST + "?method=user.login";//登陆

    public static String SDK_REGISTER_URL = SDK_BASE_HOST + "?method=user.userReg";//注册
    public static String SDK_GUEST_URL = SDK_BASE_HOST + "?method=user.guestLogin";//游客登陆
    public static String SDK_GO_URL = SDK_BASE_HOST + "game/?ct=goUrl";//跳转
    public static String SDK_SERVICE_NORMAL_URL = SDK_BASE_HOST + "qidai.html?ct=goUrl";//普通客服地址
    public static String SDK_SERVICE_URL = SDK_BASE_HOST + "53kf.html?ct=goUrl";//新客服地址


    public static String SDK_SMS_URL = SDK_BASE_HOST + "?method=user.sendSmsCode";//发送验证码
    /**
     * Phone login and phone registration share this one endpoint.
     */
    public static String SDK_MOBILE_URL = SDK_BASE_HOST + "?method=user.loginV4";//手机登陆或者注册
    public static String SDK_TOKEN_LOGIN_URL = SDK_BASE_HOST + "?method=user.tokenLogin";//鉴权登陆

    public static String SDK_BIND_ID_URL = SDK_BASE_HOST + "?method=user.editIdCheck";//绑定实名制
    public static String SDK_GUEST_BIND_PHONE_URL = SDK_BASE_HOST + "?method=user.guestBindPhoneV4";//游客绑定手机
    public static String SDK_BIND_PHONE_URL = SDK_BASE_HOST + "?method=user.bindPhone";//绑定手机


    public static String SDK_CHANGE_PWD_URL = SDK_BASE_HOST + "?method=user.editPwdByOld";//修改密码
    /**
     * This password change goes to user.editPwd, while SDK_CHANGE_PWD_URL above uses
     * user.editPwdByOld.
     */
    public static String SDK_CHANGE_PWD_MOBILE_URL = SDK_BASE_HOST + "?method=user.editPwd";//修改密码 手机注册

    public static String SDK_TIPS_ONLINE = SDK_BASE_HOST + "?method=user.tipsOnline";//在线提示

    public static String SDK_GET_ID_URL = SDK_BASE_HOST + "?method=user.getFullInfoByUid";//查询身份信息

    public static String SDK_GET_PHONE_BY_NAME_URL = SDK_BASE_HOST + "?method=user.getBindPhoneByUserName";//根据账户获取手机号


}
