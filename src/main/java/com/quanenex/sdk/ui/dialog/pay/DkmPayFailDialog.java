/*
 * Tells the user a payment did not succeed. Showing it posts pay_close_by_no_success with the pay
 * type and order id passed to newInstance. Its exit button dismisses it and reports result code 11
 * through AkSDK.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

public class DkmPayFailDialog extends DkmBaseDialog {
    private String mPayType;
    private String mOrderId;
    private DkmPayFailDialog(Context context) {
        super(context);
    }

    public static DkmPayFailDialog newInstance(Context context, String payType, String orderId) {
        DkmPayFailDialog dkmPayFailDialog = new DkmPayFailDialog(context);
        dkmPayFailDialog.mPayType = payType;
        dkmPayFailDialog.mOrderId = orderId;
        return dkmPayFailDialog;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_fail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("tv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AkSDK.getInstance().sendResult(11, null);
            }
        });
    }

    @Override
    public void show() {
        // The event is posted on every show() call, after the window appears, rather than when the
        // user exits.
        super.show();
        EventController.postPayEvent("pay_close_by_no_success", AkSDK.getInstance().getEnterRoleParam(), mOrderId, mPayType);
    }
}
