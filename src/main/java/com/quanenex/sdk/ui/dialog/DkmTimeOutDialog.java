/*
 * Shows the time-up notice with the text given to the constructor. Its single button dismisses the
 * dialog and ends the game through DkmExitDialog.exitGame, which reports the exit, finishes the
 * game Activity and kills the process.
 */
package com.quanenex.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;

/**
 * 防沉迷时间到的提示，不能取消，按钮结束游戏
 */
public class DkmTimeOutDialog extends DkmBaseDialog {
    private Context mGame;
    private String mTips;

    public DkmTimeOutDialog(Context context, String tips) {
        super(context);
        mGame = context;
        mTips = tips;
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_game_time_out";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTips = findViewById("tv_tips");
        // mTips is only applied here, so the text must be supplied at construction time.
        tvTips.setText(mTips);
        findViewById("btn_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes the context kept from the constructor, so the game's Activity is the one
                // that gets finished.
                DkmExitDialog.exitGame(mGame);
            }
        });
    }
}
