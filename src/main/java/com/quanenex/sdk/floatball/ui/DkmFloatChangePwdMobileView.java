/*
 * Lets a user change the password with an SMS code sent to a phone, as an alternative to the
 * old-password screen. Each attach clears the fields and captures the role parameters and user
 * info that the event posts and requests use afterwards, so the click handlers assume the view has
 * been attached. Requesting a code sends the typed number with the "editpwd" purpose and starts a
 * reusable 60-second countdown on success. Confirming either redirects to phone binding when the
 * user has none, or submits user id, stored phone, code and new password. The Callback lets the
 * host swap this view for the old-password or phone-binding view.
 */
package com.quanenex.sdk.floatball.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

public class DkmFloatChangePwdMobileView extends DkmFloatBaseView {

    private EditText       etMobile;
    private AkRoleParam    roleParam;
    private EditText       etCode;
    /**
     * Supplied by the host at construction and called right after finish() to switch views; it
     * must not be null, since the switch links and changePwd call it directly.
     */
    private Callback       mCallback;
    /**
     * Snapshot taken on attach; changePwd reads the bind flag and phone from it.
     */
    private DkmUserInfo    dkmUserInfo;
    private EditText       etPwdNew;
    private TextView       tvGetCode;
    private CountDownTimer countDownTimer;

    public DkmFloatChangePwdMobileView(Context context, Callback callback) {
        super(context);
        mCallback = callback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "dkm_float_change_pwd_mobile"), this);

        TextView tvTitle = findViewById(ResourcesUtil.getViewId(getContext(), "tv_title"));
        // Title is built once at construction from the current user name and is not refreshed on
        // later attaches.
        tvTitle.setText("您正在修改账号："+AkSDK.getInstance().getUserInfo().getUserName()+"的密码");
        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etMobile = findViewById(ResourcesUtil.getViewId(getContext(), "et_mobile"));
        etCode = findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        etPwdNew = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_new"));
        tvGetCode = findViewById(ResourcesUtil.getViewId(getContext(), "tv_get_code"));
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(), "tv_change")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this view first, then hands control to the host through changePwdView.
                finish();
                mCallback.changePwdView();
            }
        });
    }

    private void changePwd() {
        EventController.postEvent("usercenter_pswmodify_phone_sure", roleParam, null);
        // A bind flag of 0 means no phone is linked, so instead of a request the user is told to
        // bind one, this view closes and the host is asked for the phone binding view.
        if (dkmUserInfo.getBindPhone() == 0) {
            ToastUtil.show(getContext(), "请先绑定手机");
            finish();
            mCallback.changeMobileView();
        } else {
            // The phone sent here is the one stored on the user info, not the typed etMobile text,
            // which only feeds the code request in getCode.
            CommonController.changePwdMobile(getContext(),
                    AkSDK.getInstance().getUserInfo().getUserId(),
                    dkmUserInfo.getPhone(),
                    etCode.getText().toString().trim(),
                    etPwdNew.getText().toString().trim(),
                    new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            ToastUtil.show(getContext(), "修改密码成功");
                            finish();
                        }

                        @Override
                        public void onFail(JSONObject data) {
                        }
                    });
        }
    }

    private void getCode() {
        EventController.postEvent("usercenter_pswmodify_phone_code", roleParam, null);
        // Sends the user id and typed number with the "editpwd" purpose; the countdown starts only
        // when the server accepts the request.
        CommonController.sendSms(getContext(),
                AkSDK.getInstance().getUserInfo().getUserId(),
                etMobile.getText().toString(), "editpwd",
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
        // The timer is built once and reused; each start() runs the full 60 s again, and onTick
        // keeps the label unclickable until onFinish.
        if (countDownTimer == null) {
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
        }

        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        etMobile.setText("");
        etCode.setText("");
        etPwdNew.setText("");
        tvGetCode.setText("获取验证码");
        roleParam = AkSDK.getInstance().getEnterRoleParam();
        dkmUserInfo = AkSDK.getInstance().getUserInfo();
        EventController.postEvent("usercenter_pswmodify_psw_phone", roleParam, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if ( countDownTimer != null) {
            countDownTimer.cancel();
            // cancel() skips onFinish, so calling it here makes the label clickable again with its
            // retry text before the view is shown again.
            countDownTimer.onFinish();
        }
    }

    /**
     * Implemented by the host to switch panels: changePwdView for the old-password form,
     * changeMobileView for phone binding.
     */
    public interface Callback{

        void changePwdView();

        void changeMobileView();
    }
}
