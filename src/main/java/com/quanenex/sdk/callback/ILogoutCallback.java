/*
 * Logout outcome as two no-argument methods, one for success and one for failure.
 */
package com.quanenex.sdk.callback;

public interface ILogoutCallback {
    void logoutSuccess();

    void logoutFail();
}
