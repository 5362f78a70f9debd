/*
 * Implements the SDK facade that the host game drives through application, activity and business
 * calls. It holds the current Application and Activity, the logged-in user, the last role
 * parameters and the init flags. It relays each lifecycle call to the plugin proxy, then
 * statistics, then push, in that order. Results go back to the game through the static callback in
 * CallbackManager as numeric codes with JSON payloads. attachBaseContext and applicationOnCreate
 * do their work only in the main process. onCreate must set the activity before init, login or
 * getActivity are used.
 */
package cc.sylerel.openapi.framework.proxy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.openapi.framework.callback.AkResultCallback;
import cc.sylerel.openapi.framework.callback.CallbackManager;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.controller.SdkController;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.model.DkmUserInfo;
import cc.sylerel.openapi.framework.permission.DkmPermission;
import cc.sylerel.openapi.framework.proxy.extra.ExtraImpl;
import cc.sylerel.openapi.framework.proxy.extra.IExtra;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.PushImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AkSdkImpl implements ISdk {

    private Application mApplication;
    /**
     * Set in onCreate and cleared in onDestroy; getActivity throws while it is null.
     */
    private Activity mActivity;
    /**
     * Time in milliseconds of the last pay call that was let through, used by the two-second
     * throttle in pay.
     */
    private long lastClickTime;
    /**
     * isInitSuccess gates login; initStarted stops login from starting a second init while one is
     * running. Both are overwritten together by setInitStatus.
     */
    private boolean isInitSuccess;
    private boolean initStarted;
    private DkmUserInfo mUserInfo;
    private int mPartnerOut;

    /**
     * Last parameters passed to createRole, enterGame and roleUpLevel, kept so other components
     * can read them back through the getters.
     */
    private AkRoleParam mCreateRoleParam;
    private AkRoleParam mEnterRoleParam;
    private AkRoleParam mLevelRoleParam;

    @Override
    public void init(final Context context) {
        // 判断Application是否初始化数据
        String gameId = AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_GAME_ID_NAME);
        // An empty game id stops init here: the dialog's only button calls System.exit(0), and
        // nothing else in init runs.
        if (TextUtils.isEmpty(gameId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("获取GameId为空,应用没初始化,请继承DkmApplication");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.show();
            return;
        }
        DbHelper.getInstance().init(context);

        // Set before permissions are requested, so a login arriving during the permission prompt
        // does not start init again.
        initStarted = true;

        // Permissions are requested against mActivity, not the context argument, so onCreate must
        // already have run.
        if (isNeedRequestPermission) {
            isNeedRequestPermission = false;
            // A set is used so that a permission also reported by the statistics module is
            // requested once, not twice.
            Set<String> set = new HashSet<>();
            set.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            set.add(Manifest.permission.READ_PHONE_STATE);
            set.addAll(Arrays.asList(StatisticsImpl.getInstance().getPermissions()));

            String[] permissions = set.toArray(new String[set.size()]);
            DkmPermission.requestPermission(mActivity, new DkmPermission.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                    AKLogUtil.e("requestPermission allGranted:" + allGranted);
                    // A denial only shows a toast; permissionYes runs in either case, so SDK
                    // initialisation goes ahead whether or not permissions were granted.
                    if (!allGranted) {
                        permissionNo(deniedList);
                    }
                    permissionYes();
                    StatisticsImpl.getInstance().permissionResult();
                }
            }, permissions);
        } else {
            Log.e("AkSdkImpl","permissionYespermissionYes");
            permissionYes();
        }
    }

    /**
     * True only until the first init call, so only the first init shows the permission request;
     * later inits go straight to permissionYes.
     */
    private boolean isNeedRequestPermission = true;

    public void permissionYes() {
        // 初始化SDK
        SdkController.init(getActivity());
    }

    /**
     * Only the two permissions this class requests by name add text. Denied permissions that come
     * from the statistics module add nothing, so the toast can name no permission at all. If both
     * are denied, the message lists storage and then phone state, each followed by a comma.
     */
    public void permissionNo(List<String> deniedList) {
        StringBuilder sb = new StringBuilder();
        sb.append("请问小主是否忍心关闭游戏");
        for (String permission : deniedList) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                sb.append("读写外部存储,");
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                sb.append("读取电话状态,");
            }
        }
        sb.append("权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！");
        ToastUtil.show(getActivity(), sb.toString());
    }

    @Override
    public void setResultCallback(AkResultCallback resultCallback) {
        // The callback is stored in a static field, so it is shared by every caller and replaced
        // by each later call.
        CallbackManager.mAkResultCallback = resultCallback;
    }

    @Override
    public void sendResult(int code, JSONObject data) {
        // setResultCallback must have been called first; with no callback stored, this throws
        // NullPointerException.
        CallbackManager.mAkResultCallback.onResult(code, data);
    }

    @Override
    public void sendInitSuccess() {
        // Result codes used in this class are 1 for init, 3 for login, 7 for logout and 9 for pay.
        // Each payload is built from SDK config values or the stored user info.
        try {
            Log.e("AkSdkImpl","sendInitSuccesssendInitSuccess");
            JSONObject data = new JSONObject();
            data.put("game_id", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_GAME_ID_NAME));
            data.put("partner_id", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_PARTNER_ID_NAME));
            data.put("channel_id", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_CHANNEL_ID_NAME));
            data.put("game_pkg", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_GAME_PKG_NAME));
            sendResult(1, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLoginSuccess() {
        try {
            JSONObject data = new JSONObject();
            // Requires setUserInfo to have been called first. The user id fills three keys (uid,
            // userId and account), so the game can read it under whichever key it expects.
            data.put("uid", mUserInfo.getUserId());
            data.put("userId", mUserInfo.getUserId());
            data.put("account", mUserInfo.getUserId());
            data.put("token", mUserInfo.getToken());
            sendResult(3, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLogoutSuccess() {
        // After logout has cleared the user, code 7 is still sent, with an empty object, so the
        // game is always told about the logout.
        if (mUserInfo != null) {
            try {

                JSONObject data = new JSONObject();
                data.put("uid", mUserInfo.getUserId());
                data.put("account", mUserInfo.getUserId());
                sendResult(7, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendResult(7, new JSONObject());
        }
    }

    @Override
    public void sendPaySuccess(AkPayParam result) {
        try {
            JSONObject data = new JSONObject();
            // Catches Exception, not just JSONException, so a missing user or pay result leads to
            // a printed stack trace and no code 9 callback.
            data.put("uid", mUserInfo.getUserId());
            data.put("user_id", mUserInfo.getUserId());
            data.put("account", mUserInfo.getUserId());
            data.put("cpOrderNo", result.getCpBill());
            data.put("orderNo", result.getOrderID());
            // The price is sent as a string, not a number.
            data.put("amount", String.valueOf(result.getPrice()));
            data.put("extension", result.getExtension());
            sendResult(9, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        if (mActivity == null) {
            // Throws instead of returning null, so callers fail at once if onCreate has not run or
            // onDestroy has since cleared the activity.
            throw new NullPointerException("未调用onCreate方法");
        }
        return mActivity;
    }

    @Override
    public Application getApplication() {
        if (mApplication == null) {
            throw new NullPointerException("未调用attachBaseContext方法");
        }
        return mApplication;
    }

    @Override
    public AkRoleParam getCreateRoleParam() {
        return mCreateRoleParam;
    }

    @Override
    public AkRoleParam getEnterRoleParam() {
        return mEnterRoleParam;
    }

    @Override
    public AkRoleParam getLevelRoleParam() {
        return mLevelRoleParam;
    }


    @Override
    public void setInitStatus(boolean initStatus) {
        // true marks init as done and lets login go to the plugin proxy. false clears both flags,
        // so the next login runs init again.
        isInitSuccess = initStatus;
        initStarted = initStatus;
    }

    @Override
    public void setPartnerOut(int partnerOut) {
        mPartnerOut = partnerOut;
    }

    @Override
    public int getPartnerOut() {
        return mPartnerOut;
    }

    @Override
    public void setUserInfo(DkmUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public DkmUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void attachBaseContext(Application application) {
        // In a process other than the main one (for example a service running in its own process),
        // nothing is stored or loaded, and getApplication will throw there.
        if (!shouldInit(application)) {
            return;
        }
        mApplication = application;
        // Config is loaded before the plugin proxy sees the application, so plugins can read SDK
        // config values from attachBaseContext on.
        AkSDKConfig.loadConfig(application);
        PluginProxyImpl.getInstance().attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        if (!shouldInit(application)) {
            return;
        }
        // Only below API 23, a class is looked up by name and its static init method is invoked
        // with the application context and a null callback. Any failure, such as the class not
        // being present, is printed and ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class cls = Class.forName("com.tencent.smtt.sdk.QbSdk");
                Method method = cls.getDeclaredMethod("initX5Environment", Context.class, Class.forName("com.tencent.smtt.sdk.QbSdk$PreInitCallback"));
                method.invoke(null, application.getApplicationContext(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PluginProxyImpl.getInstance().applicationOnCreate(application);

        StatisticsImpl.getInstance().onApplicationCreate(application);

        PushImpl.getInstance().onApplicationCreate(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Stored before forwarding, so plugins that call getActivity from their own onCreate get
        // this activity.
        mActivity = activity;
        PluginProxyImpl.getInstance().onCreate(savedInstanceState, activity);

        StatisticsImpl.getInstance().onCreate(savedInstanceState, activity);

        PushImpl.getInstance().onCreate(savedInstanceState, activity);
    }

    @Override
    public void onStart() {
        PluginProxyImpl.getInstance().onStart();

        StatisticsImpl.getInstance().onStart();

        PushImpl.getInstance().onStart();
    }

    @Override
    public void onPause() {
        PluginProxyImpl.getInstance().onPause();

        StatisticsImpl.getInstance().onPause();

        PushImpl.getInstance().onPause();
    }

    @Override
    public void onResume() {
        PluginProxyImpl.getInstance().onResume();

        StatisticsImpl.getInstance().onResume();

        PushImpl.getInstance().onResume();
        // getActivity throws if onCreate has not run. For an activity whose class has exactly this
        // name, focus is reported by hand after every resume.
        Activity a = getActivity();
        if (a.getClass().getName().equals("org.cocos2dx.lua.AppActivity")) {
            AKLogUtil.e("神威将军处理，手动调用onWindowFocusChanged");
            a.onWindowFocusChanged(true);
        }
    }

    @Override
    public void onStop() {
        PluginProxyImpl.getInstance().onStop();

        StatisticsImpl.getInstance().onStop();

        PushImpl.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Cleared before forwarding, so from here until the next onCreate, getActivity throws,
        // including inside the plugins' own onDestroy.
        mActivity = null;

        PluginProxyImpl.getInstance().onDestroy();

        StatisticsImpl.getInstance().onDestroy();

        PushImpl.getInstance().onDestroy();
    }

    @Override
    public void onRestart() {
        PluginProxyImpl.getInstance().onRestart();

        StatisticsImpl.getInstance().onRestart();

        PushImpl.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the plugin proxy receives this call; the statistics and push modules are not
        // notified.
        PluginProxyImpl.getInstance().onNewIntent(intent);
    }

    @Override
    public void initChannelSDK() {
        PluginProxyImpl.getInstance().initChannelSDK();
    }

    @Override
    public void login() {
        if (isInitSuccess) {
            PluginProxyImpl.getInstance().login();
        } else {
            // initStarted stays true while an init is under way, so a login then does nothing.
            // After setInitStatus(false), the next login runs init again with the current
            // activity.
            if (!initStarted) {
                init(mActivity);
            }
        }
    }

    @Override
    public void logout() {
        // The user is cleared before the plugin logs out, so a sendLogoutSuccess arriving after
        // this sends an empty payload.
        mUserInfo = null;
        PluginProxyImpl.getInstance().logout();
    }

    @Override
    public void pay(AkPayParam payParam) {
        long currentTime = System.currentTimeMillis();
        // The first call always passes, because lastClickTime starts at 0. For example, a call at
        // 10000 passes; one at 11500 is 1500 ms later and is silently dropped without resetting
        // the time; one at 12001 passes. Only accepted calls move the window.
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            PluginProxyImpl.getInstance().pay(payParam);
        }
    }

    @Override
    public void CheckUpdateStart(AkRoleParam roleParam) {
        // Each game milestone goes to the plugin proxy, then to statistics twice: once with the
        // role data, and once as a bare event name.
        PluginProxyImpl.getInstance().CheckUpdateStart(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "CheckUpdateStart");
        StatisticsImpl.getInstance().setEvent("CheckUpdateStart");
    }

    @Override
    public void CheckUpdateFinish(AkRoleParam roleParam) {
        PluginProxyImpl.getInstance().CheckUpdateFinish(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "CheckUpdateFinish");
        StatisticsImpl.getInstance().setEvent("CheckUpdateFinish");
    }

    @Override
    public void ClickEnterGameButton(AkRoleParam roleParam) {
        PluginProxyImpl.getInstance().ClickEnterGameButton(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "ClickEnterGameButton");
        StatisticsImpl.getInstance().setEvent("ClickEnterGameButton");
    }

    @Override
    public void createRole(AkRoleParam roleParam) {
        // The parameter is stored and the internal "create" event is posted before any plugin sees
        // it, so listeners and getCreateRoleParam reflect this role first.
        mCreateRoleParam = roleParam;
        EventController.postSdkEvent("create", roleParam);
        PluginProxyImpl.getInstance().createRole(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "createRole");
        StatisticsImpl.getInstance().setEvent("createRole");
    }

    @Override
    public void enterGame(AkRoleParam roleParam) {
        mEnterRoleParam = roleParam;
        EventController.postSdkEvent("enter", roleParam);
        PluginProxyImpl.getInstance().enterGame(roleParam);
        // 上报角色登录
        StatisticsImpl.getInstance().setGameEvent(roleParam, "enterGame");
        StatisticsImpl.getInstance().setEvent("enterGame");
    }

    @Override
    public void roleUpLevel(AkRoleParam roleParam) {
        mLevelRoleParam = roleParam;
        EventController.postSdkEvent("levelup", roleParam);
        PluginProxyImpl.getInstance().roleUpLevel(roleParam);
        // 上报角色升级
        StatisticsImpl.getInstance().setGameEvent(roleParam, "roleUpLevel");
        StatisticsImpl.getInstance().setEvent("roleUpLevel");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginProxyImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        // The result goes to the plugin proxy and then to every registered extra interface.
        ExtraImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginProxyImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onBackPressed() {
        return PluginProxyImpl.getInstance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        PluginProxyImpl.getInstance().onSaveInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PluginProxyImpl.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void showFloat() {
        PluginProxyImpl.getInstance().showFloat();
    }

    @Override
    public void closeFloat() {
        PluginProxyImpl.getInstance().closeFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        PluginProxyImpl.getInstance().openCustomerServiceCenter();
    }

    @Override
    public void addExtraInterface(IExtra iExtra) {
        // Null is rejected here, before it reaches the shared ExtraImpl list; removeExtraInterface
        // makes no such check.
        if (iExtra == null) {
            throw new NullPointerException();
        }
        ExtraImpl.getInstance().add(iExtra);
    }

    @Override
    public void removeExtraInterface(IExtra iExtra) {
        ExtraImpl.getInstance().remove(iExtra);
    }

    /**
     * Returns true only when the running process with this pid has the application's main process
     * name. Any other process of the app gets false, which skips application-level setup there.
     */
    private boolean shouldInit(Application application) {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        String mainProcessName = application.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
