/*
 * Drives a purchase from a server status check, through order creation, to a payment screen, and
 * checks an order's result afterwards. startPay asks the server for the user's pay flags, stores
 * them on the AkPayParam, and picks either the SDK order request (requestOrderId) or the partner
 * order request (requestChannelOrderId). Both can end in pay, which opens either a web view for a
 * known channel or a channel picker; every such dialog is loaded by class name through reflection.
 * checkOrderId reads the first status record of an order and either reports success to the SDK and
 * statistics or takes the unpaid path. The same AkPayParam object is changed along the chain and
 * carries the flags and order ID to later steps.
 */
package cc.sylerel.openapi.framework.controller;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.net.BaseDialogResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.ui.dialog.ProgressDialog;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付控制器
 */
public class PayController {

    /**
     * 开始支付
     *
     * @param context
     * @param akPayParam
     * @param earlyRechargeParams 额外参数
     * @param callbackListener    回调
     */
    public static void startPay(final Context context, final AkPayParam akPayParam,final Map<String, String> earlyRechargeParams,final SdkCallback callbackListener) {
        // The current user must be non-null, since its ID is read without a check.
        Http.url(HttpContract.SDK_GET_PARTNER_PAY_STATUS_URL)
                .param("user_id", AkSDK.getInstance().getUserInfo().getUserId())
                .post(new BaseDialogResponse(context, "") {
                    @Override
                    public Dialog createDialog() {
                        return new ProgressDialog(mContext);
                    }
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The response must hold a data object; otherwise optJSONObject returns
                        // null and the next line throws. Missing flags read as 0.
                        JSONObject data = jsonObject.optJSONObject("data");
                        int is_dkm_pay = data.optInt("is_dkm_pay");
                        int partner_out = data.optInt("partner_out");
                        akPayParam.setIs_dkm_pay(is_dkm_pay);
                        akPayParam.setPartner_out(partner_out);
                        // Example: with is_dkm_pay=0, partner_out=0 and partner ID "2", the order
                        // goes to requestChannelOrderId. With the same flags and partner ID "1",
                        // or with either flag equal to 1, it goes to requestOrderId. An absent
                        // partner ID reads as "" and so also takes the partner route.
                        boolean use_new_pay = is_dkm_pay == 1 || partner_out == 1;
                        if(partner_out == 1){
                            // Only a value of 1 is stored; a later 0 never clears an earlier
                            // stored 1.
                            SharedPreferencesUtil.putValue(context, "partner_out", partner_out);
                        }
                        String partnerId = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_PARTNER_ID_NAME);//合作方id
                        if (!use_new_pay && !partnerId.equals("1")) {
                            requestChannelOrderId(context, akPayParam,earlyRechargeParams,callbackListener);
                        } else {
                            requestOrderId(context, akPayParam,callbackListener);
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        // An exception thrown by the caller's onFail is printed and swallowed, so
                        // sendResult(11, null) still runs.
                        try {
                            callbackListener.onFail(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AkSDK.getInstance().sendResult(11, null);
                    }
                });
    }

    /**
     * 请求订单号
     *
     * @param context
     * @param payParam
     */
    private static void requestOrderId(final Context context, final AkPayParam payParam,final SdkCallback callbackListener) {
        // partner_out and is_dkm_pay are the flags set by startPay, so this request must follow
        // it; called on its own, it would send whatever values the param already held.
        Http.url(HttpContract.SDK_ORDER_ID_URL)
                .param("user_id", AkSDK.getInstance().getUserInfo().getUserId())
                .param("partner_out", String.valueOf(payParam.getPartner_out()))
                .param("is_dkm_pay", String.valueOf(payParam.getIs_dkm_pay()))
                .param("product_id", payParam.getProductId())
                .param("product_name", payParam.getProductName())
                .param("product_desc", payParam.getProductDesc())
                .param("money", payParam.getPrice() + "")
                .param("role_id", payParam.getRoleId())
                .param("role_name", payParam.getRoleName())
                .param("cp_bill", payParam.getCpBill())
                .param("extension", payParam.getExtension())
                .param("server_id", payParam.getServerId())
                .param("server_name", payParam.getServerName())
                .post(new BaseDialogResponse(context, "") {

                    @Override
                    public Dialog createDialog() {
                        return new ProgressDialog(mContext);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Without data nothing further happens: neither pay nor the callback is
                        // reached.
                        if (data != null) {
                            String orderId = data.optString("orderId");
                            payParam.setOrderID(orderId);
                            // When payChannel is absent, pay receives null and passes it on to the
                            // picker dialog.
                            JSONArray jsonArray = data.optJSONArray("payChannel");
                            pay(context, jsonArray, payParam);
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        // Unlike startPay's failure path, this passes the server JSON with code 11
                        // and then calls callbackListener with no null check or try.
                        AkSDK.getInstance().sendResult(11, jsonObject);
                        callbackListener.onFail(jsonObject);
                    }
                });
    }
    /**
     * Creates an order on the partner endpoint, adding earlyRechargeParams to the usual order
     * fields but sending neither pay flag. It does not override createDialog, unlike the other
     * order requests.
     */
    private static void requestChannelOrderId(final Context context, final AkPayParam payParam,final Map<String, String> earlyRechargeParams,final SdkCallback callbackListener) {
        Http.url(HttpContract.SDK_PARTNER_ORDER_URL)
                .param("user_id", AkSDK.getInstance().getUserInfo().getUserId())
                .param("product_id", payParam.getProductId())
                .param("product_name", payParam.getProductName())
                .param("product_desc", payParam.getProductDesc())
                .param("money", String.valueOf(payParam.getPrice()))
                .param("role_id", payParam.getRoleId())
                .param("role_name", payParam.getRoleName())
                .param("cp_bill", payParam.getCpBill())
                .param("extension", payParam.getExtension())
                .param("server_id", payParam.getServerId())
                .param("server_name", payParam.getServerName())
                .param(earlyRechargeParams)
                .post(new BaseDialogResponse(context, "") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String orderId = data.optString("orderId");
                            payParam.setOrderID(orderId);
                            int payType = data.optInt("payType");
                            // payType 2 hands over to the SDK's own payment screen. Any other
                            // value, including a missing one read as 0, returns the order data to
                            // the caller through onSuccess.
                            if (payType == 2) {
                                JSONArray jsonArray = data.optJSONArray("payChannel");
                                pay(context, jsonArray, payParam);
                            }
                            else{
                                callbackListener.onSuccess(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        callbackListener.onFail(jsonObject);
                    }
                });
    }
    /**
     * 检查订单是否成功
     *
     * @param context
     * @param payType
     * @param payParam
     * @param isFinish
     */
    public static void checkOrderId(final Context context, final String payType, final AkPayParam payParam, final boolean isFinish, final SdkCallback callbackListener) {
        // Only order_id is sent, so payParam must already carry an order ID from one of the order
        // requests.
        Http.url(HttpContract.SDK_PAY_CHECK_URL)
                .param("order_id", payParam.getOrderID())
                .post(new BaseDialogResponse(context, "请稍候...") {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray != null) {
                            int len = dataArray.length();
                            try {
                                // Only the first record is examined; an empty or missing array
                                // ends the call with no callback and no dialog.
                                if (len > 0) {
                                    AkRoleParam roleParam = AkSDK.getInstance().getEnterRoleParam();
                                    String currencyType = "CNY";
                                    JSONObject data = dataArray.getJSONObject(0);
                                    int status = data.optInt("status");
                                    // Status 0 takes the unpaid path, and any other value is
                                    // treated as paid. With a listener, the record goes to
                                    // onSuccess even though the order is unpaid; without one,
                                    // isFinish chooses between the failure dialog and the tips
                                    // dialog.
                                    if (status == 0) {
                                        if(callbackListener != null){
                                            callbackListener.onSuccess(data);
                                        } else if (isFinish) {
                                            showPayFail(context, payType, payParam.getOrderID());
                                        } else {
                                            showTipsDialog(context, payType, payParam);
                                        }
                                    } else {
                                        // The SDK is notified first, then the pay_close_by_success
                                        // event and the statistics calls run, then the toast
                                        // shows; the currency is always CNY and the float argument
                                        // is 0.
                                        AkSDK.getInstance().sendPaySuccess(payParam);
                                        EventController.postPayEvent("pay_close_by_success", roleParam, payParam.getOrderID(), payType);
                                        StatisticsImpl.getInstance().setPayment(payParam.getOrderID(), payParam.getPayType(), currencyType, payParam.getPrice());
                                        StatisticsImpl.getInstance().setGamePayment(roleParam, payParam, currencyType, 0.0F, 1);
                                        ToastUtil.show(context, "支付成功");
                                    }

                                    // Runs for both outcomes, with the last argument true only
                                    // when status is nonzero; in the paid case setGamePayment is
                                    // therefore called twice, first without this flag and then
                                    // with it.
                                    StatisticsImpl.getInstance().setGamePayment(roleParam, payParam, currencyType, 0.0F, 1, status != 0);
                                }
                            } catch (JSONException e) {
                                // getJSONObject(0) throws when the first element is not an object;
                                // the error is printed and no outcome is reported.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        // With a null listener, a failed check is dropped without any report.
                        if (callbackListener != null) {
                            callbackListener.onFail(jsonObject);
                        }
                    }
                });
    }

    /**
     * 支付
     *
     * @param context
     * @param jsonArray
     * @param akPayParam
     */
    private static void pay(final Context context, JSONArray jsonArray, AkPayParam akPayParam) {
        // A non-empty old pay type skips the channel picker: the pay URL is built straight away
        // for that channel.
        String payChannel = akPayParam.getOldPayType();
        if (!TextUtils.isEmpty(payChannel)) {

            // buildUrl produces a URL string instead of sending a request, and that string is
            // handed to the web view.
            String url = Http.url(HttpContract.SDK_PAY_URL)
                    .param("order_id", akPayParam.getOrderID())
                    .param("pay_channel", payChannel)
                    .buildUrl();
            showPayWebView(context, url, akPayParam.getOrderID(), payChannel, akPayParam);
            AkRoleParam roleParam = AkSDK.getInstance().getEnterRoleParam();
            EventController.postPayEvent("pay_continue_pay", roleParam, akPayParam.getOrderID(), payChannel);
        } else {
            // jsonArray may be null when the server sent no payChannel.
            showPayDialog(context, String.valueOf(akPayParam.getPrice()), akPayParam.getOrderID(), akPayParam.getRoleName(), jsonArray, akPayParam);
        }
    }

    /**
     * 显示支付失败
     *
     * @param context
     * @param payType
     * @param orderId
     */
    private static void showPayFail(Context context, String payType, String orderId) {
        try {
            // The dialog class is looked up by name at run time, so it must exist with a static
            // newInstance whose parameter types match exactly; setAccessible allows a non-public
            // method.
            Method m = Class.forName("com.quanenex.sdk.ui.dialog.pay.DkmPayFailDialog").getDeclaredMethod("newInstance", Context.class, String.class, String.class);
            m.setAccessible(true);
            // Invoking with a null receiver works only because newInstance is static.
            Dialog payFailDialog = (Dialog) m.invoke(null, context, payType, orderId);
            payFailDialog.show();
        } catch (Exception e) {
            // Any lookup or invocation failure, including one thrown inside newInstance, is
            // rethrown unchecked from within the response callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示提示对话框
     *
     * @param context
     * @param payType
     * @param akPayParam
     */
    private static void showTipsDialog(Context context, String payType, AkPayParam akPayParam) {
        try {
            Method m = Class.forName("com.quanenex.sdk.ui.dialog.pay.DkmPayTipsDialog").getDeclaredMethod("newInstance", Context.class, String.class, AkPayParam.class);
            m.setAccessible(true);
            Dialog payTipsDialog = (Dialog) m.invoke(null, context, payType, akPayParam);
            payTipsDialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void showPayWebView(Context context, String url, String out_trade_no, String payChannel, AkPayParam akPayParam) {
        try {
            // Receives the prebuilt pay URL, the order ID as out_trade_no, and the channel used to
            // build it.
            Method m = Class.forName("com.quanenex.sdk.ui.dialog.pay.DkmPayWebView").getDeclaredMethod("newInstance", Context.class, String.class, String.class, String.class, AkPayParam.class);
            m.setAccessible(true);
            Dialog dialog = (Dialog) m.invoke(null, context, url, out_trade_no, payChannel, akPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示支付对话框
     *
     * @param context
     * @param amount
     * @param orderId
     * @param roleName
     * @param jsonArray
     * @param akPayParam
     */
    private static void showPayDialog(Context context, String amount, String orderId, String roleName, JSONArray jsonArray, AkPayParam akPayParam) {
        try {
            // amount is the price already turned into a string by pay.
            Method m = Class.forName("com.quanenex.sdk.ui.dialog.pay.DkmPayDialog").getDeclaredMethod("newInstance", Context.class, String.class, String.class, String.class, JSONArray.class, AkPayParam.class);
            m.setAccessible(true);
            Dialog dialog = (Dialog) m.invoke(null, context, amount, orderId, roleName, jsonArray, akPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
