/*
 * Minimal host Activity for the SDK. It registers a result callback, forwards each lifecycle step,
 * activity result and permission result to AkSDK, and then starts init. When the callback sees
 * code 1 it calls login, so login in this class only ever follows a reported init result. Back
 * presses go to AkSDK first.
 */
package com.quanenex.game.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.callback.AkResultCallback;

import org.json.JSONObject;

/**
 * The game's part: sets the result callback, forwards its lifecycle and results to AkSDK, starts
 * init and, once init succeeds, login.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before init runs so that init's result has a receiver even if
        // it is reported at once.
        AkSDK.getInstance().setResultCallback(new AkResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                System.out.println("result code " + code + " " + data);
                // Code 1 is taken as init success here; any other code is only printed. Because
                // login starts from inside the callback, it cannot run before init reports back.
                if (code == 1) {
                    AkSDK.getInstance().login();
                }
            }
        });
        // onCreate is forwarded before init, both with this same Activity, keeping the SDK's
        // lifecycle view in step with the init call.
        AkSDK.getInstance().onCreate(savedInstanceState, this);
        AkSDK.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AkSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AkSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AkSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AkSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AkSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AkSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the SDK sees every request code, including ones the game started
        // itself.
        AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AkSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // AkSDK gets the back key first; the Activity's default handling, which finishes it, runs
        // only when AkSDK returns false.
        if (!AkSDK.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
