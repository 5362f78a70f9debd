/*
 * Forwards lifecycle, register, login, payment and role events from the host SDK into the
 * TeaAgent/EventUtils statistics library, plus a copy of each payment event through
 * EventController. initChannel stores config and sets isInit, and onCreate only initialises
 * TeaAgent once isInit is true. The string flag stored under "HotDogSdkTouTiaoUp" (absent counts
 * as "1") is shared by setGamePayment, postEvent and noNeedInit. In mode "4" the flag keeps
 * TeaAgent uninitialised until the first successful payment, which clears the flag and calls
 * onCreate again.
 */
package com.obbenex.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsProxy;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 想用任何第三方插件，必须集成StatisticsProxy接口 实现StatisticsProxy里面的回调函数，根据需要重载回调
 **/
public class TouTiaoPlugin extends StatisticsProxy {

    /**
     * Sent as a string with every payment event; "0" unless the config provides
     * "toutiao_real_amount".
     */
    private String realAmount;
    /**
     * Stays false until initChannel runs, so earlier onCreate, onPause and onResume calls skip
     * TeaAgent.
     */
    private boolean isInit;
    /**
     * Selects the payment reporting mode, "1" to "4"; any other value reports nothing. It is null
     * until initChannel runs.
     */
    private String up_today;
    /**
     * Minimum price for reporting in modes 1, 3 and 4; zero or negative disables the threshold.
     */
    private int upTodayMoney;
    /**
     * Set by onCreate, so initChannel's own onCreate call reuses the activity from an earlier
     * onCreate, if there was one.
     */
    private Activity mActivity;

    /**
     * 在此处初始化sdk或相关参数
     **/
    @Override
    public void initChannel(Context context, JSONObject config) {
        // Set before the onCreate call below, because onCreate does nothing while isInit is false.
        isInit = true;
        realAmount = config.optString("toutiao_real_amount", "0");
        up_today = config.optString("up_today", "0");
        upTodayMoney = config.optInt("up_today_money");
        onCreate(null, mActivity);
    }

    /**
     * 以下为activity生命周期回调接口
     **/
    @Override
    public void onCreate(Bundle savedInstanceState, Activity mainActivity) {
        mActivity = mainActivity;
        if (isInit) {
            // Integer.parseInt below throws NumberFormatException if this id is not a plain
            // integer.
            String toutiaoId = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_TOUTIAO_ID_NAME);
            String channel = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_CHANNEL_ID_NAME);
            String appName = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_TOUTIAO_NAME_NAME);
            boolean initDeferred = noNeedInit();
            AKLogUtil.d("头条统计初始化,appId：" + toutiaoId + "   appName：" + appName +
                    "   channel：" + channel + "   noNeedInit：" + initDeferred);
            // Skipped in mode "4" until the flag is "0". The onResume below then also skips
            // TeaAgent, because it checks the same condition.
            if (!initDeferred) {
                Logger.setLogLevel(Log.VERBOSE);
                TeaAgent.init(TeaConfigBuilder.create(mActivity)
                        .setAppName(appName)
                        .setChannel(channel)
                        .setAid(Integer.parseInt(toutiaoId))
                        .createTeaConfig());
            }
            onResume();
        }
    }

    @Override
    public void onPause() {
        // Pause and resume reach TeaAgent only when init has run and is not deferred, the same
        // condition onCreate uses.
        boolean initDeferred = noNeedInit();
        AKLogUtil.e(isInit + "<==onPause==>" + initDeferred);
        if (isInit && !initDeferred) {
            TeaAgent.onPause(mActivity);
        }
    }

    @Override
    public void onResume() {
        boolean initDeferred = noNeedInit();
        AKLogUtil.e(isInit + "<==onResume==>" + initDeferred);
        if (isInit && !initDeferred) {
            TeaAgent.onResume(mActivity);
        }
    }

    /**
     * 设置注册成功事件
     **/
    @Override
    public void setRegisterAccountID(String userId) {
        // No register event while mode "4" is still waiting for a first payment. The login event
        // below has no such guard.
        if (!noNeedInit()) {
            EventUtils.setRegister("官方sdk",true);
        }
    }

    /**
     * 设置登录成功事件
     **/
    @Override
    public void setLoginSuccess(String userId) {
        EventUtils.setLogin("官方sdk",true);
    }

    /**
     * 设置支付事件
     **/
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float virtualCoinAmount, int iapAmount, boolean isSuccess) {
        AKLogUtil.d("up_today==>" + up_today);
        AKLogUtil.d("upTodayMoney==>" + upTodayMoney);

        // Read once here and shared by modes 2 and 4, so a flag cleared by postEvent during this
        // call does not change the branch taken.
        String canUp = SharedPreferencesUtil.getString(AkSDK.getInstance().getApplication(), "HotDogSdkTouTiaoUp", "1");
        AKLogUtil.d("canUp==>" + canUp);
        float price = payParam.getPrice();
        AKLogUtil.d("price==>" + price);
        if (up_today.equals("1")) {
            AKLogUtil.d("toutiao event1");
            // 方式1：达到金额门槛时按成功上报
            if (upTodayMoney <= 0 || !(price < upTodayMoney)) {
                postEvent(price, payParam, roleParam, true);
            }
        } else if (up_today.equals("2") && canUp.equals("1")) {
            AKLogUtil.d("toutiao event2");

            // 方式2：尚未上报过时上报
            postEvent(price, payParam, roleParam, isSuccess);
        } else if (up_today.equals("3")) {
            AKLogUtil.d("toutiao event3");

            // 方式3：达到金额门槛时上报
            if (upTodayMoney <= 0 || !(price < upTodayMoney)) {
                postEvent(price, payParam, roleParam, isSuccess);
            }
        } else if (up_today.equals("4")) {
            AKLogUtil.d("toutiao event4");

            // 方式4：首次成功支付时才初始化统计sdk; until then nothing is reported
            if (canUp.equals("1") && isSuccess) {
                SharedPreferencesUtil.putValue(AkSDK.getInstance().getApplication(), "HotDogSdkTouTiaoUp", "0");
                onCreate(null, mActivity);
            } else if (!canUp.equals("1") && (upTodayMoney <= 0 || !(price < upTodayMoney))) {
                postEvent(price, payParam, roleParam, isSuccess);
            }
        }
    }

    /**
     * Sends the purchase to EventUtils and a "toutiao_setGamePayment" event with price and
     * realAmount to EventController.
     */
    private void postEvent(float price,
                           AkPayParam payParam, AkRoleParam roleParam,
                           boolean isSuccess) {
        //支付之后就不需要上传首次支付了
        SharedPreferencesUtil.putValue(AkSDK.getInstance().getApplication(), "HotDogSdkTouTiaoUp", "0");
        EventUtils.setPurchase(payParam.getProductDesc(),
                payParam.getProductName(),
                payParam.getProductId(),//游戏商品唯一标识
                1, //数量固定传1
                payParam.getPayType(),
                payParam.getCpBill(),
                isSuccess,
                (int) price);

        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("price", String.valueOf(price));
        hashMap.put("realAmount", realAmount);//填入游戏设置的字段
        EventController.postEvent("toutiao_setGamePayment", roleParam, hashMap);
    }

    /**
     * 游戏自定义的事件
     **/
    @Override
    public void setGameEvent(AkRoleParam roleParam,
                             String eventName) {
        // createRole： 创建游戏角色
        // roleUpLevel： 角色升级
        if ("createRole".equals(eventName)) {
            JSONObject paramsJSONObject = new JSONObject();
            // If put throws, the stack trace is printed and the event is still sent with an empty
            // object.
            try {
                //角色ID
                paramsJSONObject.put("gamerole_id", roleParam.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogNewUtils.onEventV3("create_gamerole", paramsJSONObject);
        } else if ("roleUpLevel".equals(eventName)) {
            EventUtils.setUpdateLevel(roleParam.getRoleLevel());
        }
    }


    /**
     * Returns true only when up_today is "4" and the stored flag is "1". A null up_today (before
     * initChannel) gives false.
     */
    private boolean noNeedInit() {
        boolean initDeferred = false;
        if (up_today != null) {
            if (up_today.equals("4")) {
                if (canUp()) {
                    initDeferred = true;
                }
            }
            AKLogUtil.e("noNeedInit==>" + initDeferred);
        }
        return initDeferred;
    }

    /**
     * A missing stored value counts as "1".
     */
    private boolean canUp() {
        String canUp = SharedPreferencesUtil.getString(AkSDK.getInstance().getApplication(), "HotDogSdkTouTiaoUp", "1");
        AKLogUtil.e("canUp==>" + canUp);

        return canUp.equals("1");
    }
}
