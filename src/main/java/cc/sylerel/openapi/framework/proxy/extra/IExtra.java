/*
 * Single hook passing an activity result on to extra integrations.
 */
package cc.sylerel.openapi.framework.proxy.extra;

import android.content.Intent;

/**
 * 游戏额外接入的接口，接收onActivityResult
 */
public interface IExtra {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
