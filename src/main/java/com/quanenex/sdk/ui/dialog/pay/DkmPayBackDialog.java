/*
 * Shows the dialog that appears when the user closes the payment-method dialog, offering four ways
 * out. Each button dismisses this dialog and posts a pay event carrying the order id and pay type
 * from the Builder. Three of them also report result code 13 through AkSDK, which ends the flow.
 * The tv_back button instead reopens the DkmPayDialog held by the Builder, so the user can keep
 * choosing a channel.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

import org.json.JSONObject;

public class DkmPayBackDialog extends DkmBaseDialog {
    /**
     * The click handlers read the builder's fields directly, so this object must stay reachable
     * for the dialog's whole life.
     */
    private Builder mBuilder;

    public static class Builder {
        private String mOrderId;
        private String mPayType;
        private DkmPayDialog mDkmPayDialog;
        public Builder setOrderId(String orderId) {
            mOrderId = orderId;
            return this;
        }
        public Builder setPayType(String payType) {
            mPayType = payType;
            return this;
        }
        /**
         * Required for the tv_back button, which calls show() on this dialog.
         */
        public Builder setDkmPayDialog(DkmPayDialog dkmPayDialog) {
            mDkmPayDialog = dkmPayDialog;
            return this;
        }
        /**
         * Hands over the builder itself rather than a copy, so setters called after build still
         * affect what the handlers read.
         */
        public DkmPayBackDialog build(Context context) {
            return new DkmPayBackDialog(context, this);
        }
    }

    public DkmPayBackDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_back";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById("tv_pay_error").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEvent("pay_close_by_btn_3");
            }
        });

        findViewById("tv_pay_reset").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEvent("pay_close_by_btn_2");
            }
        });

        findViewById("tv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEvent("pay_close_by_btn_1");
            }
        });

        findViewById("tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEvent("pay_close_by_btn_0");
                mBuilder.mDkmPayDialog.show();
            }
        });
    }

    /**
     * Dismisses first, then posts the event. Only pay_close_by_btn_0 skips sendResult(13, ...),
     * because that path returns to the pay dialog instead of ending the payment.
     */
    private void postEvent(String event) {
        dismiss();
        EventController.postPayEvent(event, AkSDK.getInstance().getEnterRoleParam(), mBuilder.mOrderId
                , mBuilder.mPayType);
        if (!event.equals("pay_close_by_btn_0")) {
            AkSDK.getInstance().sendResult(13, new JSONObject());
        }
    }
}
