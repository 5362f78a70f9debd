/*
 * Polls the server every five minutes with the logged-in player's details while the service is
 * started. onStartCommand creates a Handler and posts this Runnable, and each run posts user and
 * role details and then reschedules itself. A reply with curfew type 1 cancels the timer and shows
 * a timeout dialog on the SDK's current activity. onDestroy cancels any pending run.
 */
package com.quanenex.sdk.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.net.BaseJsonResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.util.AKLogUtil;

import com.quanenex.sdk.ui.dialog.DkmTimeOutDialog;

import org.json.JSONObject;

/**
 * 警告(防沉迷)服务
 */
public class AlarmService extends Service implements Runnable {

    /**
     * 5 × 60 × 1000 = 300000 ms. The first check also waits this long after the service starts.
     */
    private static final Long ALARM_TIME = 5 * 60 * 1000L;
    private Handler mHandler;
    /**
     * Keeps repeated start requests from stacking timers. removeCallback clears it, so a later
     * start schedules a new cycle.
     */
    private boolean isRunning;
    private boolean isCheck;

    public static void actionStart(Context context) {
        context.startService(new Intent(context,AlarmService.class));
    }

    public static void stopService(Context context){
        context.stopService(new Intent(context,AlarmService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning) {
            isRunning = true;
            // Created in onStartCommand, which services receive on the main thread, so each run
            // and the curfew dialog happen on that thread.
            mHandler = new Handler();
            mHandler.postDelayed(this, ALARM_TIME);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        DkmUserInfo userInfo = AkSDK.getInstance().getUserInfo();
        // With no logged-in user nothing is sent and no next run is posted, so polling ends here.
        if (userInfo != null) {
            Http http = Http.url(HttpContract.SDK_TIPS_ONLINE)
                    .param("type", "auto")
                    .param("user_id", userInfo.getUserId())
                    .param("user_name", userInfo.getUserName());
            AkRoleParam roleParam = AkSDK.getInstance().getEnterRoleParam();
            // Role fields are added only after a role has been entered; before that only user
            // fields are sent.
            if (roleParam != null) {
                http.param("role_id", roleParam.getRoleId())
                        .param("role_lev", String.valueOf(roleParam.getRoleLevel()))
                        .param("role_name", roleParam.getRoleName())
                        .param("server_id", roleParam.getServerId())
                        .param("server_name", roleParam.getServerName());
            }
            http.post(new BaseJsonResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject dataObject = response.optJSONObject("data");
                    if(dataObject!=null){
                        parserData(dataObject);
                    }
                }

                @Override
                public void onFail(JSONObject response, String message) {
                }
            });

            // Queued without waiting for the reply. A curfew reply later removes it again through
            // removeCallback.
            mHandler.postDelayed(this, ALARM_TIME);

        }
    }

    private void parserData(JSONObject dataObject) {
        JSONObject curfewObject = dataObject.optJSONObject("curfew");
        if(curfewObject!=null){
            AKLogUtil.d("登录限制信息："+curfewObject.toString());
            int curfewType = curfewObject.optInt("curfew_type");
            // Only type 1 stops polling; a missing curfew object or any other type leaves the next
            // run queued.
            if(curfewType==1){
                removeCallback();
                new DkmTimeOutDialog(AkSDK.getInstance().getActivity(),
                        curfewObject.optString("curfew_tips")).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels before nulling the Handler so no queued run fires after the service is gone.
        removeCallback();
        mHandler = null;
        super.onDestroy();
    }

    private void removeCallback() {
        // mHandler is null before the first start and after onDestroy.
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
        this.isRunning = false;
    }
}
