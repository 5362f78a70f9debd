/*
 * Plain DkmBaseDialog that shows the dkm_dialog_progress layout; it adds no text or behavior of
 * its own.
 */
package cc.sylerel.openapi.framework.ui.dialog;

import android.content.Context;

/**
 * 网络请求时的加载框
 */
public class ProgressDialog extends DkmBaseDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_progress";
    }
}
