/*
 * First step of password recovery: the user confirms an account name, and
 * CommonController.findPhoneByName looks it up. On success this dialog closes and
 * DkmForgetPwdDialog2 opens with the returned uid, phone and masked phone plus the trimmed name.
 * tv_prev returns to a new login dialog. tv_phone opens the dialer with the service number from
 * the SDK config.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

/**-----------------------------------------------------------------------------
 * 忘记密码
 ------------------------------------------------------------------------------*/
public class DkmForgetPwdDialog extends DkmBaseDialog {

    /**
     * The name passed in by the caller; it is only used to prefill the account field.
     */
    private String mUsername;
    private EditText etAccount;

    public DkmForgetPwdDialog(Context context, String username) {
        super(context);
        mUsername = username;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_forget_pwd";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etAccount = findViewById("et_account");
        etAccount.setText(mUsername);

        findViewById("btn_next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPhone();
            }
        });

        findViewById("tv_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to start the dialer is caught and only printed, so the dialog stays
                // as it is.
                try {
                    // ACTION_DIAL only puts the number into the dialer; the user still has to
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AkSDKConfig.readSdkConfig(AkSDKConfigContract.SERVICE_PHONE_NAME)));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        findViewById("tv_prev").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new DkmLoginDialog(getContext()).show();
            }
        });
    }

    private void findPhone() {
        // The trimmed name is sent to the lookup and also handed to step two, which shows it and
        // passes it back if the user returns.
        final String username = etAccount.getText().toString().trim();
        CommonController.findPhoneByName(this.getContext(), username, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Dismissed before the next dialog is built, so only one recovery step is on
                // screen at a time.
                dismiss();
                //弹出下一个页面
                JSONObject data = jsonObject.optJSONObject("data");
                // The opt getters return default values for missing keys instead of throwing.
                String uid = data.optString("uid");
                String phone = data.optString("phone");
                String maskPhone = data.optString("maskPhone");
                // 下一页
                new DkmForgetPwdDialog2.Builder()
                        .setUid(uid)
                        .setPhone(phone)
                        .setMaskPhone(maskPhone)
                        .setUsername(username)
                        .build(getContext())
                        .show();

            }

            // On failure this dialog stays open with the entered name.
            @Override
            public void onFail(JSONObject jsonObject) {

            }
        });
    }
}
