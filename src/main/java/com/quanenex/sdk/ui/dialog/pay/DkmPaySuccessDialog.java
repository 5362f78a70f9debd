/*
 * Shows a cancelable payment-success dialog configured through its Builder. If mIsShowAd is set or
 * mLoadUrl is non-empty, the web view is prepared by buildWebSetting and loads mLoadUrl. Otherwise
 * the web view is hidden and a static success image is shown. mIsShowAd also picks the visible
 * button row: ll_button2 with the builder's positive and negative texts, or ll_button1. Each
 * button only dismisses the dialog.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

public class DkmPaySuccessDialog extends DkmBaseDialog {

    private Builder mBuilder;

    /**
     * Collects display options before build(). Its fields are package-private and onCreate reads
     * them straight from the builder.
     */
    public static class Builder {
        String mTitle;
        String mPkg;
        String mPositiveText;
        String mNegativeText;
        String mJumpUrl;
        String mLoadUrl;
        boolean mIsShowAd;
        int mOpenType;
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }
        public Builder setPositiveText(String value) {
            mPositiveText = value;
            return this;
        }
        public Builder setNegativeText(String value) {
            mNegativeText = value;
            return this;
        }
        public Builder setPkg(String value) {
            mPkg = value;
            return this;
        }
        public Builder setJumpUrl(String value) {
            mJumpUrl = value;
            return this;
        }
        public Builder setOpenType(int value) {
            mOpenType = value;
            return this;
        }
        public Builder setLoadUrl(String loadUrl) {
            mLoadUrl = loadUrl;
            return this;
        }
        public Builder setIsShowAd(boolean isShowAd) {
            mIsShowAd = isShowAd;
            return this;
        }
        public DkmPaySuccessDialog build(Context context) {
            return new DkmPaySuccessDialog(context, this);
        }
    }

    /**
     * Private, so instances come only from Builder.build(Context), which guarantees mBuilder is
     * set.
     */
    private DkmPaySuccessDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_success";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows the back key to close the dialog in addition to the buttons.
        setCancelable(true);
        TextView tvTitle = findViewById("tv_title");
        tvTitle.setText(mBuilder.mTitle);

        ImageView ivSuccess = findViewById("iv_success");
        WebView webView = findViewById("webView");
        // Example: with mIsShowAd false and mLoadUrl "", the else branch shows the image. With
        // mIsShowAd true, whatever mLoadUrl holds is loaded.
        if (mBuilder.mIsShowAd || !TextUtils.isEmpty(mBuilder.mLoadUrl)) {
            WebSettings webSettings =  webView.getSettings();
            buildWebSetting(webSettings);
            webView.loadUrl(mBuilder.mLoadUrl);
        } else {
            webView.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.VISIBLE);
        }
        // The two rows use opposite conditions, so exactly one is visible for either value of
        // mIsShowAd.
        findViewById("ll_button1").setVisibility(mBuilder.mIsShowAd ? View.GONE : View.VISIBLE);
        findViewById("ll_button2").setVisibility(mBuilder.mIsShowAd ? View.VISIBLE : View.GONE);
        // Button texts come from the builder only when the ad row is shown; otherwise the layout's
        // texts stay.
        if (mBuilder.mIsShowAd) {
            ((TextView) findViewById("tv_positive")).setText(mBuilder.mPositiveText);
            ((TextView) findViewById("tv_negative")).setText(mBuilder.mNegativeText);
        }
        // All three listeners are attached whichever row is visible, and each one only dismisses.
        findViewById("btn_dialog_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById("tv_positive").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById("tv_negative").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
