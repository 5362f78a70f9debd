/*
 * Holds one ISdk, an AkSdkImpl built when this class loads; each getInstance call returns that
 * same object.
 */
package cc.sylerel.openapi;

import cc.sylerel.openapi.framework.proxy.sdk.AkSdkImpl;
import cc.sylerel.openapi.framework.proxy.sdk.ISdk;

/**
 * 游戏调用SDK的入口，进程内只有一个AkSdkImpl
 */
public class AkSDK {
    private static final ISdk INSTANCE = new AkSdkImpl();

    public static ISdk getInstance() {
        return INSTANCE;
    }
}
