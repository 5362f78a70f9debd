/*
 * Talks to the SDK server for start-up and partner login, turning JSON replies into stored
 * settings and SDK state. init posts version and install flags through Http. Its callback saves
 * the reply's settings, records partner_out, starts the statistics, push and plugin channels, and
 * sets the init status. partnerLogin posts the caller's parameters and hands the raw reply to the
 * SdkCallback. parserLogin then builds a DkmUserInfo, gives it to AkSDK and, unless partner_out is
 * 1, saves the account through DbHelper. Both paths send a reply without a data object to onFail.
 */
package cc.sylerel.openapi.framework.controller;

import android.content.Context;
import android.util.Log;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseJsonResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.PushImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.DeviceUtil;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SdkController {


    public static void init(final Context context) {
        Log.e("yangyangyang", "initinitinit");
        // dkm_install reads "1" until a successful init writes "0", so the server is sent "1" only
        // up to the first init that returns data.
        String install = SharedPreferencesUtil.getString(context, "dkm_install", "1");
        // Http adds its shared device and config fields and a sign on top of these three values
        // before posting.
        Http.url(HttpContract.SDK_INIT_URL)
                .param("vCode", DeviceUtil.getVersionCode())
                .param("vName", DeviceUtil.getVersionName())
                .param("install", install)
                .post(new BaseJsonResponse() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // A state-1 reply with no data object is handled like a server failure:
                        // init status becomes false and result code 2 is sent.
                        if (data == null) {
                            onFail(response, "\u83b7\u53d6\u4e0d\u5230data");
                            return;
                        }

                        //保存激活状态
                        SharedPreferencesUtil.putValue(context, "dkm_install", "0");

                        //保存隐私设置
                        AkSDKConfig.saveSdkConfig(AkSDKConfigContract.SHOW_AGREEMENT_NAME, data.optString("show_privacy"));

                        //保存客服电话
                        AkSDKConfig.saveSdkConfig(AkSDKConfigContract.SERVICE_PHONE_NAME, data.optString("service_phone"));

                        //保存代理登陆状态
                        int partner_out = data.optInt("partner_out");
                        // Only partner_out exactly 1 swaps the plugin; optInt reads a missing key
                        // as 0.
                        if (partner_out == 1) {
                            PluginProxyImpl.getInstance().replacePlugin();

                        }
                        AkSDK.getInstance().setPartnerOut(partner_out);
                        // AkSDK keeps the int in memory, and parserLogin reads that in-memory
                        // value; the string copy here goes to SharedPreferences.
                        SharedPreferencesUtil.putValue(context, "partner_out", "" + partner_out);


                        //初始化统计，推送的参数
                        StatisticsImpl.getInstance().initChannel(context, data);
                        PushImpl.getInstance().initChannel(context, data);

                        //初始化SDK成功
                        AkSDK.getInstance().setInitStatus(true);
                        // initChannelSDK runs after setInitStatus(true), so AkSDK already reports
                        // init as done when it starts.
                        PluginProxyImpl.getInstance().initChannelSDK();



                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String s) {
                        AKLogUtil.e("\u521d\u59cb\u5316\u5931\u8d25message==>" + s);
                        AkSDK.getInstance().setInitStatus(false);
                        AkSDK.getInstance().sendResult(2, new JSONObject());

                    }

                    @Override
                    public void onError(IOException e) {
                        super.onError(e);
                        // super.onError shows the network-error toast; onFail with null arguments
                        // then logs and sends result code 2, so transport errors end the same way
                        // as server failures.
                        onFail(null, null);
                    }
                });
    }


    public static void partnerLogin(Map<String, String> params, final SdkCallback callback) {
        Http.url(HttpContract.SDK_PARTNER_LOGIN_URL)
                .param(params)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data == null) {
                            onFail(response, "\u83b7\u53d6\u4e0d\u5230data");
                            return;
                        }
                        // The callback receives the whole reply before the user state is built and
                        // login success is sent.
                        callback.onSuccess(response);
                        parserLogin(data);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        // Server failures and replies without data notify the callback and send
                        // result code 4. A transport error below only passes an empty object to
                        // the callback and, because super is not called, shows no toast.
                        callback.onFail(jsonObject);
                        AkSDK.getInstance().sendResult(4, null);
                    }

                    @Override
                    public void onError(IOException e) {
                        callback.onFail(new JSONObject());
                    }
                });
    }


    private static void parserLogin(JSONObject data) {
        String userId = data.optString("user_id");
        String userName = data.optString("username");
        String specialUser = data.optString("specialUser");
        int userStatus = data.optInt("userStatus");
        String nick_name = data.optString("nick_name");
        String channelId = data.optString("channelId");
        String gameId = data.optString("gameId");
        String phone = data.optString("phone");
        String token = data.optString("token");
        String sdk_token = data.optString("sdk_token");
        // bind_phone, user_type and id_check default to "0" when absent. Integer.parseInt below
        // throws NumberFormatException if the server sends a non-numeric string.
        String bind_phone = data.optString("bind_phone", "0");
        String user_type = data.optString("user_type", "0");
        String id_check = data.optString("id_check", "0");
        DkmUserInfo userInfo = new DkmUserInfo();
        userInfo.setUserId(userId);
        userInfo.setUserName(userName);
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
        // The user info is stored on AkSDK before the login-success notice goes out.
        AkSDK.getInstance().setUserInfo(userInfo);
        AkSDK.getInstance().sendLoginSuccess();

        //非代理登陆时保存账号
        if (AkSDK.getInstance().getPartnerOut() != 1) {
            UserData userData = new UserData(userId, sdk_token, user_type, userName, "");
            DbHelper.getInstance().save(userData);
        }
    }
}
