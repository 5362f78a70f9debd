/*
 * Loading dialog showing a caller-supplied message; BaseDialogResponse creates one for each
 * request.
 */
package cc.sylerel.openapi.framework.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 带提示文字的加载框
 */
public class SecurityLoadingDialog extends DkmBaseDialog {
    private String mMsg;

    public SecurityLoadingDialog(Context context, String msg) {
        super(context);
        mMsg = msg;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_loading_security";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a TextView named tv_tips. mMsg is already set here because
        // onCreate first runs at show time, after construction.
        TextView tvTips = findViewById("tv_tips");
        tvTips.setText(mMsg);
    }
}
