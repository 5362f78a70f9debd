/*
 * Places a tappable ball on the Activity's content area and opens a user-center dialog from it.
 * show adds the ball once and afterwards only toggles its visibility, and hide hides the ball and
 * dismisses the open dialog. onDestroy also detaches the ball, so a later show builds a new one.
 * The dialog fills its header from AkSDK's user info and swaps feature pages into its fragment
 * container. The two change-password pages can hand control back and forth.
 */
package com.quanenex.sdk.floatball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.DisplayUtil;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.floatball.ui.DkmFloatBindIdView;
import com.quanenex.sdk.floatball.ui.DkmFloatBindPhoneView;
import com.quanenex.sdk.floatball.ui.DkmFloatChangePwdMobileView;
import com.quanenex.sdk.floatball.ui.DkmFloatChangePwdView;
import com.quanenex.sdk.ui.activity.DkmCustomerActivity;

/**
 * 游戏界面上的悬浮球，点击打开用户中心
 */
public class FloatView {
    private Activity mActivity;
    private ImageView mBall;
    private UserCenterDialog mUserCenter;

    public FloatView(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // The ball is built and attached only on the first call; later calls reuse it, so repeated
        // show calls never stack balls.
        if (mBall == null) {
            mBall = new ImageView(mActivity);
            mBall.setImageResource(ResourcesUtil.getDrawableId(mActivity, "dkm_icon_panda"));
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a new dialog; mUserCenter keeps only the latest one, and
                    // that is the one hide dismisses.
                    mUserCenter = new UserCenterDialog(mActivity);
                    mUserCenter.show();
                }
            });
            int size = DisplayUtil.dp2px(mActivity, 48);
            // For example, at density 2.0 the ball is a 96-pixel square, pinned to the start edge
            // and centred vertically.
            mActivity.addContentView(mBall, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        mBall.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
        }
        // Calling dismiss on a dialog the user already closed does nothing, so hide can run at any
        // time.
        if (mUserCenter != null) {
            mUserCenter.dismiss();
        }
    }

    public void onDestroy() {
        hide();
        // Detaches the ball from the parent that addContentView gave it.
        if (mBall != null && mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
        // Clearing mBall makes the next show create and attach a new ball.
        mBall = null;
    }

    /**
     * 用户中心：账号信息和各功能入口，功能页面放在fragment容器里
     */
    private class UserCenterDialog extends DkmBaseDialog {

        UserCenterDialog(Activity activity) {
            super(activity);
        }

        @Override
        protected String getLayoutName() {
            return "dkm_float_root";
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // User info is read once, when the dialog is created, to fill the account name and ID
            // lines.
            DkmUserInfo userInfo = AkSDK.getInstance().getUserInfo();
            ((TextView) findViewById("tv_username")).setText("账号：" + userInfo.getUserName());
            ((TextView) findViewById("tv_user_id")).setText("ID：" + userInfo.getUserId());
            findViewById("iv_exit").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById("ll_bind_mobile").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new page, and showPage drops whatever page was there
                    // before.
                    showPage(new DkmFloatBindPhoneView(getContext()));
                }
            });
            findViewById("ll_bind_id").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(new DkmFloatBindIdView(getContext()));
                }
            });
            findViewById("ll_change_pwd").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangePwd();
                }
            });
            findViewById("ll_service").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the customer activity from the host Activity and leaves the dialog
                    // open behind it.
                    mActivity.startActivity(new Intent(mActivity, DkmCustomerActivity.class));
                }
            });
        }

        private void showChangePwd() {
            // The password page can switch to the mobile variant, which can either come back here
            // by calling showChangePwd again or go to phone binding. Every switch builds new
            // views, so no input survives a switch.
            showPage(new DkmFloatChangePwdView(getContext(), new DkmFloatChangePwdView.Callback() {
                @Override
                public void changeView() {
                    showPage(new DkmFloatChangePwdMobileView(getContext(), new DkmFloatChangePwdMobileView.Callback() {
                        @Override
                        public void changePwdView() {
                            showChangePwd();
                        }

                        @Override
                        public void changeMobileView() {
                            showPage(new DkmFloatBindPhoneView(getContext()));
                        }
                    }));
                }
            }));
        }

        private void showPage(View page) {
            // The container is cleared before the new page is added, so it holds at most one page
            // at a time.
            ViewGroup container = findViewById("fragment");
            container.removeAllViews();
            container.addView(page);
        }
    }
}
