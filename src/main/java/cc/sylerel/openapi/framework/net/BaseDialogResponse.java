/*
 * Wraps a JSON request with a loading dialog: onStart builds and shows it through createDialog,
 * and onFinish dismisses it. On a failed response, onResponse shows the server message as a toast
 * and then passes the response to the parent class. onStart must run before onFinish, since
 * mDialog is only assigned there.
 */
package cc.sylerel.openapi.framework.net;

import android.app.Dialog;
import android.content.Context;

import cc.sylerel.openapi.framework.ui.dialog.SecurityLoadingDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import org.json.JSONObject;

/**
 * 请求期间显示加载框；失败时先提示服务端的信息，界面保留输入以便重试
 */
public abstract class BaseDialogResponse extends BaseJsonResponse {
    protected Context mContext;
    private String mMsg;
    private Dialog mDialog;

    public BaseDialogResponse(Context context, String msg) {
        mContext = context;
        mMsg = msg;
    }

    /**
     * Subclasses may override this to show a different dialog; the default shows mMsg.
     */
    public Dialog createDialog() {
        return new SecurityLoadingDialog(mContext, mMsg);
    }

    @Override
    public void onStart() {
        mDialog = createDialog();
        mDialog.show();
    }

    @Override
    public void onResponse(JSONObject response) {
        // optInt returns 0 when state is missing, so a response without it also gets the toast.
        if (response.optInt("state") != 1) {
            ToastUtil.show(mContext, response.optString("message"));
        }
        // The parent class receives every response, failed ones included.
        super.onResponse(response);
    }

    @Override
    public void onFinish() {
        mDialog.dismiss();
    }
}
