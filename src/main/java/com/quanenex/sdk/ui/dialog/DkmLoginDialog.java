/*
 * Shows the account-and-password login screen and routes the user from it to registration,
 * password recovery, phone login, guest login or the agreement text. onCreate binds the views,
 * reads the agreement mode from SDK config to set the checkbox's starting state, and wires each
 * control. Both login controls go through login, which checks the agreement and then passes the
 * credentials to LoginController. Each switch to another screen dismisses this dialog before
 * showing the next one, so the login dialogs never stack.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.LoginController;

import org.json.JSONObject;

public class DkmLoginDialog extends DkmBaseDialog {

    private EditText etUsername;
    private EditText etPassword;
    private CheckBox checkAuth;

    /**
     * Agreement mode read once in onCreate and reused by login: "1" starts the box checked, "2"
     * starts it unchecked, and any other value hides the agreement row.
     */
    private String showAgreement;

    public DkmLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etUsername = findViewById("et_username");
        etPassword = findViewById("et_password");
        checkAuth = findViewById("check_auth");

        showAgreement = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SHOW_AGREEMENT_NAME);
        if (showAgreement.equals("1")) {
            checkAuth.setChecked(true);
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {
            findViewById("ll_auth").setVisibility(View.GONE);
        }

        findViewById("tv_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmLoginDialog.this.dismiss();
                new DkmRegisterDialog(getContext()).show();
            }
        });

        // 忘记密码
        findViewById("iv_ask").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmLoginDialog.this.dismiss();
                new DkmForgetPwdDialog(getContext(), "").show();
            }
        });

        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });

        findViewById("tv_tourist_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
            }
        });

        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement dialog reports accept or decline through its callback, and that
                // result overwrites the checkbox, so declining there unticks a box the user had
                // already ticked.
                DkmAuthDialog authDialog = new DkmAuthDialog.Builder()
                        .setCallback(new DkmAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean accepted) {
                                checkAuth.setChecked(accepted);
                            }
                        })
                        .build(getContext());
                authDialog.show();
            }
        });

        // 手机号登录
        findViewById("tv_mobile_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmLoginDialog.this.dismiss();
                new DkmMobileLoginDialog(getContext()).show();
            }
        });
    }

    /**
     * 登录
     */
    private void login(boolean guest) {
        // Both login paths stop here until the agreement is ticked; the check is skipped only when
        // the mode is "3", so with mode "1" or "2" an unticked box shows the toast and no request
        // is sent.
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");
            return;
        }

        if (guest) {
            // 游客登录
            LoginController.guestLogin(getContext(),  new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmLoginDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        } else {
            // Sends the raw field text without trimming; the dialog closes only on success, so
            // after a failure the entered credentials stay in place for another try.
            LoginController.login(getContext(), etUsername.getText().toString(), etPassword.getText().toString(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmLoginDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        }
    }
}
