/*
 * Two static slots, shared process-wide, for the login and logout callbacks.
 */
package com.quanenex.sdk.callback;

public class CallbackManager {
    public static ILoginCallback mLoginCallback;
    public static ILogoutCallback mLogoutCallback;
}
