/*
 * Shows the account registration screen, from which the user can also log in as a guest, return to
 * account login or read the agreement. onCreate reads the agreement mode, binds the views, wires a
 * show-password toggle and the buttons, and reports a registration-screen event to StatisticsImpl
 * each time the dialog is created. The register button and guest login both go through login,
 * which first reports a button event, then checks the agreement and calls LoginController.register
 * or guestLogin.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.LoginController;

import org.json.JSONObject;

public class DkmRegisterDialog extends DkmBaseDialog {

    private CheckBox checkAuth;
    private EditText etUsername;
    private EditText etPassword;

    /**
     * Agreement mode from SDK config: "1" pre-ticks the box, "2" leaves it unticked, other values
     * hide the row; login skips the check only for "3".
     */
    private String showAgreement;

    public DkmRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_register";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showAgreement = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SHOW_AGREEMENT_NAME);

        checkAuth = findViewById("check_auth");
        if (showAgreement.equals("1")) {
            checkAuth.setChecked(true);
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {
            findViewById("ll_auth").setVisibility(View.GONE);
        }

        // The listener reads etPassword, which is assigned a few lines later; this works because
        // the listener only runs on a later toggle, after onCreate has returned.
        CheckBox checkEye = findViewById("iv_eye");
        checkEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked masks it.
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes,
                // for example at position 8 for an 8-character password.
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        });

        etUsername = findViewById("et_username");
        etPassword = findViewById("et_password");

        findViewById("tv_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmRegisterDialog.this.dismiss();
                new DkmLoginDialog(getContext()).show();
            }
        });

        findViewById("tv_tourist_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
            }
        });
        findViewById("btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });

        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        //发送注册事件
        StatisticsImpl.getInstance().onRegisterInter("");
    }

    private void login(boolean guest) {
        //发送注册点击事件
        StatisticsImpl.getInstance().onRegisterBtn("");
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");
            return;
        }

        if (guest) {
            // 游客登录
            LoginController.guestLogin(getContext(),  new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmRegisterDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        } else {
            // Sends the username and password fields untrimmed; the dialog closes only on success,
            // leaving the input in place after a failure.
            LoginController.register(getContext(), etUsername.getText().toString(), etPassword.getText().toString(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmRegisterDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        }
    }
}
