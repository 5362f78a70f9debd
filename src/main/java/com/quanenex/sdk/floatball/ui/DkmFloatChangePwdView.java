/*
 * Shows the old-password form for changing a password from the floating panel. Each attach clears
 * both fields, captures the role parameters and posts two view events. Confirm posts another event
 * with those parameters and sends the trimmed old and new passwords through
 * CommonController.changePwd, closing on success. Two checkboxes toggle plain-text display of each
 * field separately. A link closes this view and asks the host through Callback to show the
 * phone-based flow.
 */
package com.quanenex.sdk.floatball.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

public class DkmFloatChangePwdView extends DkmFloatBaseView {

    private EditText    etPwdOld;
    private EditText    etPwdNew;
    private Callback    mCallback;
    /**
     * Assigned on attach and reused by the confirm event, so it reflects the role at the moment
     * the view was last shown.
     */
    private AkRoleParam roleParam;

    public DkmFloatChangePwdView(Context context, Callback callback) {
        super(context);
        mCallback = callback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "dkm_float_change_pwd"), this);
        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(ResourcesUtil.getViewId(getContext(), "tv_title"));
        // Built once at construction from the current user name; later attaches do not refresh it.
        tvTitle.setText("您正在修改账号："+AkSDK.getInstance().getUserInfo().getUserName()+"的密码");

        etPwdOld = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_old"));
        etPwdNew = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_new"));
        CheckBox ivEyeOld = findViewById(ResourcesUtil.getViewId(getContext(), "iv_eye_old"));
        ivEyeOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditType(isChecked, etPwdOld);
            }
        });
        CheckBox ivEyeNew = findViewById(ResourcesUtil.getViewId(getContext(), "iv_eye_new"));
        ivEyeNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditType(isChecked, etPwdNew);
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(), "tv_change_mobile")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored phone a hint toast is shown, but in both cases the view still
                // closes and changeView is still called.
                if (TextUtils.isEmpty(AkSDK.getInstance().getUserInfo().getPhone())) {
                    ToastUtil.show(getContext(), "请先绑定手机号！");
                }
                finish();
                mCallback.changeView();
            }
        });
    }

    /**
     * Checked shows the text as typed through HideReturnsTransformationMethod, unchecked masks it
     * with PasswordTransformationMethod. The selection is then placed after the last character so
     * the cursor stays at the end after the display switch.
     */
    private void changeEditType(boolean isChecked, EditText editText) {
        if (isChecked) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().toString().length());
    }

    private void changePwd() {
        EventController.postEvent("usercenter_pswmodify_psw_sure", roleParam, null);
        // A failure leaves the form open with what the user typed; only success closes the view.
        CommonController.changePwd(getContext(), etPwdOld.getText().toString().trim(), etPwdNew.getText().toString().trim(),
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        etPwdOld.setText("");
        etPwdNew.setText("");
        roleParam = AkSDK.getInstance().getEnterRoleParam();
        // Both events are posted on every attach, so showing the view again logs them again.
        EventController.postEvent("usercenter_pswmodify_phone_psw", roleParam, null);
        EventController.postEvent("usercenter_pswmodify_tips_psw", roleParam, null);
    }

    /**
     * Implemented by the host; changeView is called after this view finishes to open the
     * phone-based password change.
     */
    public interface Callback{

        void changeView();
    }
}
