/*
 * Collects a real name and an ID card number, submits them through CommonController.bindId and
 * reports the outcome to an optional Callback. The Builder carries the uid, token, callback and
 * check flag, and its show method creates the dialog and displays it in one step. In onCreate the
 * flag decides whether the exit link is hidden or dismisses the dialog with a false result. A
 * successful bind shows a toast, dismisses the dialog and passes true with the ID number. A failed
 * bind leaves the dialog open and calls no callback.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

/**-----------------------------------------------------------------------------
 * 实名认证
 ------------------------------------------------------------------------------*/
public class DkmBindIdDialog extends DkmBaseDialog {

    private EditText etName;
    private EditText etIdCard;
    private Builder mBuilder;

    private DkmBindIdDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etName = findViewById("et_name");
        etIdCard = findViewById("et_code");

        // The exit link is either hidden or given a handler; when it is hidden, no exit listener
        // is installed at all.
        TextView tvExit = findViewById("tv_exit");
        //当且仅当 sdkCheckId == 3时,才不允许跳过
        if ("3".equals(mBuilder.mSdkCheckId)){
            // Putting the literal first in the comparison keeps a null flag from throwing; a null
            // flag counts as skippable.
            tvExit.setVisibility(View.GONE);
        }else {
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    //回调
                    if (mBuilder.mCallback != null){
                        mBuilder.mCallback.onResult(false,null);
                    }
                }
            });
        }

        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind();
            }
        });

    }

    private void bind() {
        // Both inputs are trimmed before sending, so spaces around them never reach bindId. Empty
        // fields are still submitted as they are.
        final String name = etName.getText().toString().trim();
        final String idCard = etIdCard.getText().toString().trim();

        CommonController.bindId(getContext(), mBuilder.mUid, mBuilder.mToken, name, idCard, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.show(getContext(),"实名认证成功");
                dismiss();
                //回调
                if (mBuilder.mCallback != null){
                    // idCard is the trimmed value captured when confirm was pressed, not a fresh
                    // read of the field.
                    mBuilder.mCallback.onResult(true,idCard);
                }
            }

            // On failure nothing is done here, and the dialog stays open for another attempt.
            @Override
            public void onFail(JSONObject jsonObject) {

            }

        });


    }

    /**
     * 回调
     */
    public interface Callback {
        /**
         * status is true after a successful bind. idCard is null when the user skips.
         */
        void onResult(boolean status,String idCard);
    }

    /**
     * 构造器
     */
    public static class Builder {

        private String mUid;
        private String mToken;
        private Callback mCallback;
        private String mSdkCheckId;

        public Builder setSdkCheckId(String sdkCheckId) {
            mSdkCheckId = sdkCheckId;
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setToken(String token) {
            mToken = token;
            return this;
        }

        /**
         * Builds and shows the dialog in one call, then returns the dialog that is already
         * showing.
         */
        public DkmBindIdDialog show(Context context) {
            DkmBindIdDialog dialog = new DkmBindIdDialog(context, this);
            dialog.show();
            return dialog;
        }

    }

}
