/*
 * Shows a plain message dialog. The constructor stores the tips text, onCreate puts it in tv_tips,
 * and btn_confirm dismisses it.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

public class DkmPayTipsDialog2 extends DkmBaseDialog {
    private String mTips;

    /**
     * Unlike the other pay dialogs, it is built directly with the text to show, with no factory or
     * builder.
     */
    public DkmPayTipsDialog2(Context context, String tips) {
        super(context);
        mTips = tips;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay_tips2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById("tv_tips")).setText(mTips);
        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
