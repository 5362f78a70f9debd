/*
 * Holds the game's result callback in one static field shared process-wide.
 */
package cc.sylerel.openapi.framework.callback;

public class CallbackManager {
    public static AkResultCallback mAkResultCallback;
}
