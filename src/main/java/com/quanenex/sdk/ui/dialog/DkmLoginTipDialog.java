/*
 * Shows a notice at the top of the screen naming the remembered account, then logs that account in
 * with its stored token after a two-second pause unless the user switches accounts. onCreate
 * builds the highlighted message, wires the switch button and schedules runnable on mHandler. The
 * dismiss listener cancels that schedule, so any dismissal before it fires, including the switch
 * button, stops the automatic login. A failed token login falls back to the fast-login dialog.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.controller.LoginController;

import org.json.JSONObject;

public class DkmLoginTipDialog extends DkmBaseDialog {

    private UserData mUserData;

    private static final int TIME = 2000;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog.
     */
    private Handler mHandler = new Handler();

    public DkmLoginTipDialog(Context context, UserData data) {
        super(context);

        mUserData = data;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_login_tip";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTips = findViewById("tv_tips");

        String s = getContext().getString(ResourcesUtil.getStringId(getContext(), "dkm_login_tips"), mUserData.username);
        // Colors only the first occurrence of the username: if it starts at index 6 and is 4
        // characters long, the span covers 6 to 10.
        int idx = s.indexOf(mUserData.username);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56")),
                idx, idx + mUserData.username.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTips.setText(spannableString);

        findViewById("btn_change").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmLoginTipDialog.this.dismiss();
                new DkmFastLoginDialog(getContext()).show();
            }
        });

        mHandler.postDelayed(runnable, TIME);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(runnable);
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    private void login() {
        // Dismisses before the request, which also fires the listener that removes any
        // still-pending runnable.
        dismiss();
        LoginController.tokenLogin(getContext(), mUserData, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onFail(JSONObject object) {
                new DkmFastLoginDialog(getContext()).show();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Pins the dialog window to the top of the screen each time it is shown.
        getWindow().setGravity(Gravity.TOP);
    }
}
