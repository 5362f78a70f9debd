/*
 * Asks the user how to continue a pending payment of the given pay type. The first button pays
 * again through AkSDK.pay with the old pay type recorded on mAkPayParam. The second clears that
 * old type and calls AkSDK.pay only after PayController.checkOrderId succeeds. The third just runs
 * the order check. Each button dismisses the dialog first.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.PayController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

import org.json.JSONObject;

public class DkmPayTipsDialog extends DkmBaseDialog {
    private String mPayType;
    private AkPayParam mAkPayParam;

    private DkmPayTipsDialog(Context context) {
        super(context);
    }

    public static DkmPayTipsDialog newInstance(Context context, String payType, AkPayParam akPayParam) {
        DkmPayTipsDialog dkmPayTipsDialog = new DkmPayTipsDialog(context);
        dkmPayTipsDialog.mPayType = payType;
        dkmPayTipsDialog.mAkPayParam = akPayParam;
        return dkmPayTipsDialog;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_tips";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label depends on substrings of mPayType, and any other type keeps the layout's
        // default text. mPayType must not be null, since contains is called on it.
        TextView tvPayType = findViewById("tv_pay_type");
        if (mPayType.contains("wechat")) {
            tvPayType.setText("前往微信");
        } else if (mPayType.contains("alipay")) {
            tvPayType.setText("前往支付宝");
        }

        tvPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The current type is recorded as the old one before paying again, so the repeated
                // AkSDK.pay call carries it.
                mAkPayParam.setOldPayType(mPayType);
                AkSDK.getInstance().pay(mAkPayParam);
            }
        });
        findViewById("tv_other_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The old type is reset to empty before the check. Payment restarts only from
                // onSuccess, so a failed check ends the flow here.
                mAkPayParam.setOldPayType("");
                PayController.checkOrderId(getContext(), mPayType, mAkPayParam, true, new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        AkSDK.getInstance().pay(mAkPayParam);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                    }
                });
            }
        });
        findViewById("tv_pay_finish").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes a null callback, so nothing in this dialog reacts to the check's result.
                PayController.checkOrderId(getContext(), mPayType, mAkPayParam, true, null);
            }
        });
    }
}
