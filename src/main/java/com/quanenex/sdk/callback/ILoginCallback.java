/*
 * Login outcome: success delivers the user info, failure carries no data.
 */
package com.quanenex.sdk.callback;

import cc.sylerel.openapi.framework.model.DkmUserInfo;

public interface ILoginCallback {
    void loginSuccess(DkmUserInfo dkmUserInfo);

    void loginFail();
}
