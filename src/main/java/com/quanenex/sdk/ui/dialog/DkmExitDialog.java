/*
 * A confirmation dialog for leaving the game. Its positive button dismisses the dialog and ends
 * the game, and its negative button only dismisses it. exitGame is static and package-visible, so
 * the time-out dialog in the same package reuses the same shutdown steps.
 */
package com.quanenex.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

/**
 * 退出游戏确认框：确定结束游戏，取消关闭对话框
 */
public class DkmExitDialog extends DkmBaseDialog {
    /**
     * The context passed to the constructor, kept so that exitGame receives the game's own
     * Activity.
     */
    private Context mGame;

    public DkmExitDialog(Context context) {
        super(context);
        mGame = context;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_exit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("tv_positive").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs after dismiss, so the dialog is already closed when its host activity
                // finishes and the process ends.
                exitGame(mGame);
            }
        });
        findViewById("tv_negative").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 上报退出，关闭游戏页面并结束进程。context是游戏传入的Activity，不是对话框包装后的getContext()
     */
    static void exitGame(Context context) {
        // Reporting comes first because killProcess ends the process and nothing after it runs.
        StatisticsImpl.getInstance().exitSdk();
        // A context that is not an Activity skips finish, but the process is still killed.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
