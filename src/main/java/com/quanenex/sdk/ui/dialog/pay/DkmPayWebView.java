/*
 * Hosts the payment page for one order in a web view inside a dialog, showing a loading dialog
 * during each page load. The WebViewClient keeps http URLs in the web view and only logs dkmweb
 * URLs. Any other scheme goes to the system as an ACTION_VIEW intent; if that intent fails for a
 * weixin URL, it posts two error events, shows a toast and closes. Leaving through the back key or
 * the page's backGame call runs PayController.checkOrderId without a callback, then dismisses.
 * Build it with newInstance so the URL and order data are set before onCreate.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.PayController;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.ui.dialog.SecurityLoadingDialog;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

public class DkmPayWebView extends DkmBaseDialog {
    private String mUrl;
    private String mOrderId;
    private String mPayType;
    private AkPayParam mAkPayParam;
    private SecurityLoadingDialog securityLoadingDialog;

    public static DkmPayWebView newInstance(Context context, String url, String orderId, String payType, AkPayParam akPayParam) {
        DkmPayWebView dkmPayWebView = new DkmPayWebView(context);
        dkmPayWebView.mUrl = url;
        dkmPayWebView.mOrderId = orderId;
        dkmPayWebView.mPayType = payType;
        dkmPayWebView.mAkPayParam = akPayParam;
        return dkmPayWebView;
    }
    DkmPayWebView(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_web";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = findViewById("webView");
        WebSettings webSettings =  webView.getSettings();
        buildWebSetting(webSettings);
        webView.setWebViewClient(webViewClient);
        // Exposes the bridge to page scripts under the name androidPayJSPlug. Only its
        // @JavascriptInterface method can be called from JavaScript.
        webView.addJavascriptInterface(new JSBridge(), "androidPayJSPlug");
        webView.loadUrl(mUrl);
        securityLoadingDialog = new SecurityLoadingDialog(getContext(), "请稍候...");
    }

    @Override
    public void onBackPressed() {
        // Closing with the back key still runs the order check, without a callback, before the
        // dialog goes away.
        super.onBackPressed();
        PayController.checkOrderId(getContext(), mPayType, mAkPayParam, false,null);
        dismiss();
    }

    /**
     * Page scripts call backGame to get the same order check and close as the back key.
     */
    private class JSBridge {
        // 返回游戏
        @JavascriptInterface
        public void backGame() {
            PayController.checkOrderId(getContext(), mPayType, mAkPayParam, false, null);
            dismiss();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the loading dialog and each finish hides it, so a chain of
            // redirects toggles it once per page.
            securityLoadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            securityLoadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AKLogUtil.d("shouldOverrideUrlLoading : " + url);
            if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("dkmweb")) {
                AKLogUtil.d("dkmweb：-> " + url);
            } else {
                try {// 部分支付方式兼容处理
                    // Other schemes open in whichever installed app handles them, started in a new
                    // task.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a failing weixin URL is reported and closes the page. Failures for
                    // other schemes are just printed, and the page stays open.
                    if (url.startsWith("weixin")) { //未安装微信
                        AkRoleParam roleParam = AkSDK.getInstance().getEnterRoleParam();
                        EventController.postPayEvent("pay_open_paynowwx_error", roleParam, mOrderId, mPayType);
                        EventController.postPayEvent("pay_close_by_wx_error", roleParam, mOrderId, mPayType);
                        ToastUtil.show(getContext(), "请先安装微信");
                        dismiss();
                    }
                }
            }
            // Returning true for every non-http URL stops the web view from trying to load it
            // itself.
            return true;
        }
    };
}
