/*
 * Shows the agreement page in a dialog and reports whether the user accepts it. A Builder holds
 * the Callback and creates the dialog. onCreate first wires three buttons and then loads the page
 * into a WebView whose client shows a loading dialog while a page is loading. The allow and refuse
 * buttons dismiss the dialog before they call the callback with true or false.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.ui.dialog.SecurityLoadingDialog;

/**-----------------------------------------------------------------------------
 * 用户协议
 ------------------------------------------------------------------------------*/
public class DkmAuthDialog extends DkmBaseDialog {

    /**
     * Keeps the Builder rather than copying its callback, so the button handlers read the callback
     * when they are clicked, not when the dialog is constructed.
     */
    private Builder mBuilder;

    private DkmAuthDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_auth";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closing with the back icon only dismisses the dialog, so on this path the caller gets
        // neither true nor false.
        findViewById("iv_callback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById("tv_refuse").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                //回调
                mBuilder.mCallback.onResult(false);
            }
        });

        findViewById("tv_allow").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                //回调
                mBuilder.mCallback.onResult(true);
            }
        });

        //塞入网页
        initWebview();

    }


    /**
     * 加载webview
     */
    private void initWebview() {
        WebView webView = findViewById("webView");
        WebSettings webSettings = webView.getSettings();
        buildWebSetting(webSettings);

        //打开网页时加载对话框
        final SecurityLoadingDialog securityLoadingDialog = new SecurityLoadingDialog(getContext(), "请稍候...");
        //webView 启动监听
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                securityLoadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //网页加载结束
                securityLoadingDialog.dismiss();
            }

        });

        //构建地址
        String url = Http.url(HttpContract.SDK_GO_URL)
                .param("page", "agreement")
                .buildUrl();

        // The address is the SDK go endpoint with page=agreement added by the Http builder.
        // Loading starts after the client is installed, so the first onPageStarted already reaches
        // the loading dialog.
        webView.loadUrl(url);

    }


    /**
     * 回调
     */
    public interface Callback {
        /**
         * accepted is true for the allow button and false for the refuse button.
         */
        void onResult(boolean accepted);
    }

    /**
     * 构造器
     */
    public static class Builder {

        private Callback mCallback;

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Only constructs the dialog; the caller still has to call show on the result.
         */
        public DkmAuthDialog build(Context context) {
            return new DkmAuthDialog(context, this);
        }

    }

}
