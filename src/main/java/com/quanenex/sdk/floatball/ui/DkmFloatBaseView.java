/*
 * A FrameLayout page that takes itself out of whatever ViewGroup holds it when finish is called;
 * with no parent, finish does nothing.
 */
package com.quanenex.sdk.floatball.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 用户中心页面的基类，页面放在用户中心的容器里，finish把自己移出容器
 */
public class DkmFloatBaseView extends FrameLayout {

    public DkmFloatBaseView(Context context) {
        super(context);
    }

    public void finish() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
