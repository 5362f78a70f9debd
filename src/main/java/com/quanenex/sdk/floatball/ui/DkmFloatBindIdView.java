/*
 * Shows a real-name verification form in the floating panel and either submits a new name and ID
 * number or displays an existing binding read-only. On each attach the form is reset and the
 * current user info is captured. A POST with the user id then asks the server for any stored
 * verification. If one comes back, the fields are filled with the name and a masked ID and hasBind
 * is set. Confirm then only closes the view; otherwise it posts an event and sends the trimmed
 * inputs through CommonController.bindId, marking the user as verified on success.
 */
package com.quanenex.sdk.floatball.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseJsonResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import com.quanenex.sdk.controller.CommonController;

import org.json.JSONObject;

public class DkmFloatBindIdView extends DkmFloatBaseView {

    private EditText           etRealName;
    private DkmUserInfo        dkmUserInfo;
    private EditText           etIdCard;
    private Button             btnConfirm;
    /**
     * True once the server reports an existing binding for the current user, which turns the
     * confirm button from submitting into closing; reset to false on each attach.
     */
    private boolean            hasBind;

    public DkmFloatBindIdView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "dkm_float_bind_id"), this);
        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etRealName = findViewById(ResourcesUtil.getViewId(getContext(), "et_real_name"));
        etIdCard = findViewById(ResourcesUtil.getViewId(getContext(), "et_id_card"));
        btnConfirm = findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm"));
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasBind) {
                    finish();
                } else {
                    bindId();
                }
            }
        });
    }

    /**
     * Relies on dkmUserInfo, which is only assigned in onAttachedToWindow, so it must run after
     * the view is attached; user id and token come from that snapshot while name and ID number are
     * read from the fields at click time.
     */
    private void bindId() {
        EventController.postEvent("usercenter_realname_sure",
                AkSDK.getInstance().getEnterRoleParam(),
                null);
        CommonController.bindId(getContext(),
                dkmUserInfo.getUserId(),
                dkmUserInfo.getSdkToken(),
                etRealName.getText().toString().trim(),
                etIdCard.getText().toString().trim(),
                new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ToastUtil.show(getContext(), "实名认证成功");
                        // On success the shared user info is updated in place with id check 1; a
                        // failure leaves the form open with the typed values and no change here.
                        AkSDK.getInstance().getUserInfo().setIdCheck(1);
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
        // Fields are cleared and made editable on every attach because the same view instance can
        // be shown again, for another user.
        etRealName.setText("");
        etIdCard.setText("");
        // setFocusableInTouchMode(true) also makes the field focusable again, undoing
        // setFocusable(false) from an earlier attach where a binding was found.
        etRealName.setFocusableInTouchMode(true);
        etIdCard.setFocusableInTouchMode(true);
        btnConfirm.setBackgroundColor(Color.parseColor("#3F7FE0"));
        hasBind = false;
        dkmUserInfo = AkSDK.getInstance().getUserInfo();

        // The lookup is asynchronous, so the form stays editable until the response arrives; a
        // failed request leaves it editable with hasBind false.
        Http.url(HttpContract.SDK_GET_ID_URL)
            .param("user_id", dkmUserInfo.getUserId())
            .post(new BaseJsonResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject idCheck = jsonObject.optJSONObject("data").optJSONObject("id_check");
                    // An absent id_check object means no binding exists, so the empty, editable
                    // form stays up for a new submission.
                    if ( idCheck != null) {
                        String truename = idCheck.optString("truename");
                        String idno = idCheck.optString("idno");
                        etRealName.setText(truename);
                        // Only the displayed ID is masked; the name is shown as returned.
                        etIdCard.setText(replaceId(idno));
                        etRealName.setFocusable(false);
                        etIdCard.setFocusable(false);
                        btnConfirm.setBackgroundColor(Color.parseColor("#8E8E8E"));
                        hasBind = true;
                    }
                }

                @Override
                public void onFail(JSONObject jsonObject, String errorMsg) {
                }
            });
    }

    /**
     * Keeps the first 5 and last 3 characters. For 15 digits, "110105491231002" becomes
     * "11010*******002". Any other length takes the 18-character pattern, whose check character may
     * be X, so "11010519900101123X" becomes "11010**********23X". Input that does not match is
     * returned unchanged.
     */
    private String replaceId(String idno) {
        if (idno.length() == 15) {
            return idno.replaceAll("(\\d{5})\\d{7}(\\d{3})", "$1*******$2");
        } else {
            return idno.replaceAll("(\\d{5})\\d{10}(\\d{2}[\\dXx])", "$1**********$2");
        }
    }
}
