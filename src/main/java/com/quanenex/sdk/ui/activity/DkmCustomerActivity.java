/*
 * Shows a full-screen web page built from the configured customer-service address. When a user is
 * logged in, their id and name are added as query parameters. The back view only finishes the
 * activity.
 */
package com.quanenex.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

/**
 * 客服中心，打开登录时下发的kf_text地址
 */
public class DkmCustomerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because calling it after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayoutId(this, "dkm_activity_customer"));
        findViewById(ResourcesUtil.getViewId(this, "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(ResourcesUtil.getViewId(this, "webView"));
        // JavaScript and DOM storage are switched on so that script-driven pages and pages that
        // use localStorage work inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        Http http = Http.url(AkSDKConfig.readSdkConfig(AkSDKConfigContract.KF_TEXT_NAME));
        DkmUserInfo userInfo = AkSDK.getInstance().getUserInfo();
        // With no logged-in user, the bare configured address loads with no user parameters.
        if (userInfo != null) {
            http.param("user_id", userInfo.getUserId()).param("user_name", userInfo.getUserName());
        }
        webView.loadUrl(http.buildUrl());
    }
}
