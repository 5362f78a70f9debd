/*
 * Shows the phone-number login screen, where the user requests an SMS code, enters it and logs in,
 * or leaves for registration, account login, guest login or the agreement text. onCreate reads the
 * agreement mode from SDK config, binds the views and wires each control. A code request goes
 * through CommonController, and on success startTime locks the send button for a sixty-second
 * countdown. login applies the same agreement check as the account dialog before calling
 * LoginController for a phone or guest login, and the dialog closes itself only when a login
 * succeeds.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;
import com.quanenex.sdk.controller.LoginController;

import org.json.JSONObject;

public class DkmMobileLoginDialog extends DkmBaseDialog {

    private EditText etCode;
    /**
     * Phone number input; the layout reuses the id et_username for it.
     */
    private EditText etPhone;
    private CheckBox checkAuth;
    private TextView tvGetCode;

    /**
     * Agreement mode from SDK config: "1" starts the box checked, "2" starts it unchecked, other
     * values hide the row; login skips the check only for "3".
     */
    private String showAgreement;

    public DkmMobileLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_mobile_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etCode = findViewById("et_code");
        etPhone = findViewById("et_username");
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
                DkmMobileLoginDialog.this.dismiss();
                new DkmRegisterDialog(getContext()).show();
            }
        });

        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmAuthDialog authDialog = new DkmAuthDialog.Builder()
                        .setCallback(new DkmAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean accepted) {
                                // The agreement dialog's accept or decline result overwrites the
                                // checkbox, so declining unticks it.
                                checkAuth.setChecked(accepted);
                            }
                        })
                        .build(getContext());
                authDialog.show();
            }
        });

        findViewById("tv_tourist_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
            }
        });

        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });

        tvGetCode = findViewById("tv_get_code");
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts only after the code is sent successfully, so a failed send
                // leaves the button clickable for another try.
                CommonController.sendSms(getContext(), "", etPhone.getText().toString(), "general", new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        startTime();
                    }

                    @Override
                    public void onFail(JSONObject object) {

                    }
                });
            }
        });

        findViewById("tv_account_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmMobileLoginDialog.this.dismiss();
                // Switching to account login closes this dialog first so the two never stack.
                new DkmLoginDialog(getContext()).show();
            }
        });
    }

    /**
     * Disables the send button and counts down 60 000 ms in 1 000 ms steps, then restores the
     * button with its retry label.
     */
    private void startTime() {
        tvGetCode.setClickable(false);
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 59 999 ms shows 59秒 and 1 200 ms
                // shows 1秒.
                tvGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("重新获取");
                tvGetCode.setClickable(true);
            }
        };
        timer.start();
    }

    /**
     * 登录
     */
    private void login(boolean guest) {
        // Both login paths stop here with a toast while the agreement is required and unticked.
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");
            return;
        }

        if (guest) {
            // 游客登录
            LoginController.guestLogin(getContext(),  new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmMobileLoginDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        } else {
            // Sends the phone and code fields as typed; on failure the dialog stays open with both
            // values kept.
            LoginController.mobileLogin(getContext(), etPhone.getText().toString(), etCode.getText().toString(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    DkmMobileLoginDialog.this.dismiss();
                }

                @Override
                public void onFail(JSONObject object) {

                }
            });
        }
    }
}
