/*
 * Second step of password recovery: sends an SMS code to the phone found in step one, then submits
 * that code with a new password. The Builder carries the uid, username, phone and masked phone;
 * build only constructs the dialog, so the caller must show it. Requesting a code calls
 * CommonController.sendSms with type "editpwd". On success it starts a 60-second countdown on the
 * get-code text that blocks further requests until it ends. Confirming calls changePwdMobile; on
 * success it shows a toast, dismisses the dialog and opens the login dialog. The dismiss listener
 * cancels the countdown however the dialog closes.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

/**-----------------------------------------------------------------------------
 * 忘记密码第二页
 ------------------------------------------------------------------------------*/
public class DkmForgetPwdDialog2 extends DkmBaseDialog {

    private Builder mBuilder;
    private TextView tvGetCode;
    /**
     * Created on the first successful send and reused after that; null until then.
     */
    private CountDownTimer countDownTimer;

    private DkmForgetPwdDialog2(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_forget_pwd2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //界面释放资源
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling on dismiss stops onTick from writing to the text of a closed dialog.
                if (countDownTimer != null){
                    countDownTimer.cancel();
                }
            }
        });

        findViewById("tv_prev").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back rebuilds step one with the same username, so its field comes up
                // prefilled.
                dismiss();
                //上一步
                new DkmForgetPwdDialog(getContext(), mBuilder.mUsername).show();
            }
        });

        // These fields are declared further down but are assigned here, before any listener can
        // read them.
        etCode = findViewById("et_code");
        etPassword = findViewById("et_password");

        TextView tvDesc = findViewById("tv_desc");
        // The username is shown in red inside the HTML, followed by the masked phone as plain
        // text; the full phone number is not shown.
        tvDesc.setText(Html.fromHtml("账号<font color='#F44B61'>"+mBuilder.mUsername+"</font>绑定手机为 " + mBuilder.mMaskPhone));

        CheckBox checkBox = findViewById("checkBox");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    //设置可见
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the caret back at the end after the transformation changes, so the user
                // keeps typing after the last character.
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        });

        tvGetCode = findViewById("tv_get_code");

        findViewById("tv_get_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request. Only a successful send disables the text through
                // startTime, so taps made while a request is pending can send again.
                CommonController.sendSms(getContext(), mBuilder.mUid, mBuilder.mPhone, "editpwd", new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        //开始倒计时
                        startTime();
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {

                    }
                });

            }
        });


        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code and the password are sent exactly as typed, without trimming.
                CommonController.changePwdMobile(
                        getContext(),
                        mBuilder.mUid,
                        mBuilder.mPhone,
                        etCode.getText().toString(),
                        etPassword.getText().toString(), new SdkCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                ToastUtil.show(getContext(), "找回密码成功！");
                                dismiss();
                                //打开登录框
                                new DkmLoginDialog(getContext()).show();
                            }

                            // On failure the dialog stays open with the entered code and password.
                            @Override
                            public void onFail(JSONObject jsonObject) {

                            }
                        });

            }
        });


    }

    private EditText etCode;
    private EditText etPassword;

    private void startTime() {
        tvGetCode.setClickable(false);
        if (countDownTimer == null) {
            // Runs for 60000 ms with a tick every 1000 ms. onTick gets the remaining milliseconds,
            // and integer division shows whole seconds, e.g. 42500 ms left shows 42秒.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tvGetCode.setText(millisUntilFinished / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    tvGetCode.setText("重新获取");
                    tvGetCode.setClickable(true);
                }
            };
        }
        // Starting the reused timer again after it has finished resets it to the full 60 seconds.
        countDownTimer.start();
    }

    public static class Builder {

        private String mUid;
        private String mUsername;
        private String mPhone;
        private String mMaskPhone;

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setPhone(String phone) {
            mPhone = phone;
            return this;
        }

        public Builder setUsername(String username) {
            mUsername = username;
            return this;
        }

        public Builder setMaskPhone(String maskPhone) {
            mMaskPhone = maskPhone;
            return this;
        }

        /**
         * Only constructs the dialog; the caller shows it, as DkmForgetPwdDialog does.
         */
        public DkmForgetPwdDialog2 build(Context context) {
            return new DkmForgetPwdDialog2(context, this);
        }

    }

}
