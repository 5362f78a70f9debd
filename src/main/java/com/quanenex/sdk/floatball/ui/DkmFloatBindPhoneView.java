/*
 * Shows the phone binding form of the floating panel: the user requests an SMS code for a typed
 * number, then submits number and code through CommonController.bindPhone. On each attach the
 * fields are cleared and the shared user info decides the mode. With a phone already stored, the
 * code row is hidden, the masked number is shown read-only and confirm simply closes the view. A
 * successful code request starts a 60-second countdown on the get-code label, and detaching stops
 * it and makes the label clickable again.
 */
package com.quanenex.sdk.floatball.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

public class DkmFloatBindPhoneView extends DkmFloatBaseView {

    private EditText           etMobile;
    private EditText           etCode;
    private TextView           tvGetCode;
    private CountDownTimer     countDownTimer;
    private Button             btnConfirm;
    /**
     * Derived at attach time from whether the stored phone is non-empty; when true, confirm closes
     * the view instead of binding.
     */
    private boolean            hasMobile;

    public DkmFloatBindPhoneView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "dkm_float_bind_phone"), this);
        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etMobile = findViewById(ResourcesUtil.getViewId(getContext(), "et_mobile"));
        etCode = findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        tvGetCode = findViewById(ResourcesUtil.getViewId(getContext(), "tv_get_code"));
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        btnConfirm = findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm"));
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( hasMobile) {
                    finish();
                } else {
                    bindPhone();
                }
            }
        });
    }

    /**
     * phone is final so the success callback can write the exact number that was sent into the
     * shared user info, together with bind flag 1, before closing.
     */
    private void bindPhone() {
        final String phone = etMobile.getText().toString().trim();
        CommonController.bindPhone(getContext(), phone, etCode.getText().toString().trim(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.show(getContext(), "绑定成功！");
                AkSDK.getInstance().getUserInfo().setPhone(phone);
                AkSDK.getInstance().getUserInfo().setBindPhone(1);
                finish();
            }

            @Override
            public void onFail(JSONObject data) {
            }
        });
    }

    private void getCode() {
        EventController.postEvent("usercenter_bind_code",
                AkSDK.getInstance().getEnterRoleParam(),
                null);
        // Sends the typed number with the "bind" purpose; the countdown starts only when the
        // server accepts the request, so a failure leaves the label clickable.
        CommonController.sendSms(getContext(),
               "",
                etMobile.getText().toString().trim(), "bind",
                new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        startTime();
                    }

                    @Override
                    public void onFail(JSONObject data) {
                    }
                });
    }

    private void startTime() {
        // Runs 60 000 ms with a tick every 1000 ms; the label shows whole seconds by integer
        // division, e.g. 42 700 ms left shows 42, and it stays unclickable until onFinish.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setClickable(false);
                tvGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        etCode.setText("");
        etMobile.setText("");
        tvGetCode.setText("获取验证码");
        DkmUserInfo dkmUserInfo = AkSDK.getInstance().getUserInfo();

        hasMobile = !TextUtils.isEmpty(dkmUserInfo.getPhone());
        if (hasMobile) {
            findViewById(ResourcesUtil.getViewId(getContext(), "ll_code")).setVisibility(GONE);
            // Keeps the first 3 and last 4 digits, so "13812345678" shows as "138****5678"; a
            // stored value that does not match the pattern is shown unchanged.
            etMobile.setText(dkmUserInfo.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            etMobile.setFocusable(false);
            btnConfirm.setBackgroundColor(Color.parseColor("#8E8E8E"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is invoked directly to make the
            // label clickable again before the view is reused.
            countDownTimer.onFinish();
        }
    }
}
