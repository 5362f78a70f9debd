/*
 * Robolectric tests that play the SDK the way a game and a player would. They start the game, run
 * init, then tap through the register, login, phone, fast-login, agreement, forgot-password,
 * real-name, logout and exit dialogs. Each test checks the callback codes, the fake server's
 * recorded requests, the saved accounts and the float ball. Activity, server, codes, results and
 * the await, tap and type helpers come from SdkTestBase. The codes used here are 1 for init
 * success, 2 for init failure, 3 for login, 4 for a failed partner login and 7 for logout.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.controller.SdkController;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.IPushPlugin;
import cc.sylerel.openapi.framework.proxy.push.PushImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsProxy;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.util.MD5Util;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.SharedPreferencesUtil;

import com.plugin.dkm.SDKPlugin;
import com.quanenex.sdk.DKM;
import com.quanenex.sdk.alarm.AlarmService;
import com.quanenex.sdk.ui.dialog.DkmAuthDialog;
import com.quanenex.sdk.ui.dialog.DkmBindIdDialog;
import com.quanenex.sdk.ui.dialog.DkmExitDialog;
import com.quanenex.sdk.ui.dialog.DkmFastLoginDialog;
import com.quanenex.sdk.ui.dialog.DkmForgetPwdDialog;
import com.quanenex.sdk.ui.dialog.DkmForgetPwdDialog2;
import com.quanenex.sdk.ui.dialog.DkmLoginDialog;
import com.quanenex.sdk.ui.dialog.DkmLoginTipDialog;
import com.quanenex.sdk.ui.dialog.DkmMobileLoginDialog;
import com.quanenex.sdk.ui.dialog.DkmRegisterDialog;
import com.quanenex.sdk.ui.dialog.DkmTimeOutDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Init, login, register, logout, exit and partner login, played as a game and a player would. */
public class AccountJobsTest extends SdkTestBase {

    // ---- playing helpers ----

    private void idle(int seconds) {
        // Moves the main looper's clock forward and runs every delayed task that falls due, so
        // timed behaviour such as the welcome tip's auto-login or the SMS countdown happens
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(Dialog dialog, String id) {
        // Assumes the view with that id is a TextView; any other view type fails the test with a
        // ClassCastException.
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, not its superclasses, so the
        // field must be declared directly on the target's class.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Counts the login callbacks received so far; for example, codes [1, 3, 7, 3] give 2.
     */
    private int logins() {
        int n = 0;
        for (int code : codes) if (code == 3) n++;
        return n;
    }

    private boolean appLog(String start) {
        // ShadowLog keeps Android log calls in memory, so this checks whether any AppLog message
        // starts with the given prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    /** login() on a first start: the register screen. */
    private DkmRegisterDialog openRegister() {
        AkSDK.getInstance().login();
        return awaitDialog(DkmRegisterDialog.class);
    }

    private JSONObject register(String name, String password) {
        DkmRegisterDialog dialog = openRegister();
        type(dialog, "et_username", name);
        type(dialog, "et_password", password);
        // The size is taken before the tap so the await accepts only a code 3 that arrives after
        // this registration, not one from an earlier login.
        int before = codes.size();
        tap(dialog, "btn_register");
        await("login code 3", () -> codes.size() > before && codes.get(codes.size() - 1) == 3);
        // Returns the result that matches the latest code, which relies on results growing in step
        // with codes.
        return results.get(results.size() - 1);
    }

    /** The game started again: the saved account and preferences stay, the login flag does not. */
    private void restartGame() {
        // Only this static flag is cleared; nothing else is reset, and that is enough for the next
        // login() to start a fresh session.
        DKM.SDK_LOGIN_FLAG = false;
    }

    private View floatBall() {
        // Treats the first ImageView directly under the activity's content frame as the float
        // ball; null means no float ball was ever added.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) return content.getChildAt(i);
        }
        return null;
    }

    // ---- init ----

    @Test
    public void initAsksPermissionsOnceKeepsTheServerSettingsAndRetriesAfterAFailure() throws Exception {
        // Values the init response carries, checked after init to show they were stored in the SDK
        // config.
        server.partnerOut = 1;
        server.showPrivacy = 2;
        server.servicePhone = "400-123-4567";
        startGame();
        // With READ_PHONE_STATE denied, init asks for it, and Robolectric records that request as
        // a started activity with the REQUEST_PERMISSIONS action.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Captures the plugin proxy before init so the test can later show that init put a
        // different SDKPlugin in its place.
        Object plugin = field(PluginProxyImpl.getInstance(), "mPluginProxy");

        AkSDK.getInstance().init(activity);
        // Runs the work posted to the main thread so the permission request has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Sends back a denial; the SDK shows a toast about the phone-state permission and still
        // goes on to finish init.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("读取电话状态"));
        awaitCode(1);
        // A single user.init request shows that the denial neither stopped init nor sent it twice.
        assertEquals(1, server.requests("user.init").size());
        assertEquals("2", AkSDKConfig.readSdkConfig("show_privacy"));
        assertEquals("400-123-4567", AkSDKConfig.readSdkConfig("service_phone"));
        assertEquals(1, AkSDK.getInstance().getPartnerOut());
        Object replaced = field(PluginProxyImpl.getInstance(), "mPluginProxy");
        assertTrue(replaced instanceof SDKPlugin);
        assertNotSame(plugin, replaced);
        assertTrue(appLog("init aid=164000"));

        // a failed init sends 2; the next login runs init again, without asking permissions again
        server.stop();
        AkSDK.getInstance().init(activity);
        awaitCode(2);
        server.start(18080);
        AkSDK.getInstance().login();
        // Waits for a code 1 that comes after the first code 2, meaning the login retried init and
        // succeeded; for example, codes [1, 2, 1] give lastIndexOf(1)=2 > indexOf(2)=1.
        await("second code 1", () -> codes.lastIndexOf(1) > codes.indexOf(2));
        assertEquals(2, server.requests("user.init").size());
        // The retry started no second permission request.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- lifecycle ----

    static final List<String> CALLS = new ArrayList<>();

    public static class RecordingPlugin extends SDKPlugin {
        @Override public void onStart() { CALLS.add("plugin onStart"); }
        @Override public void onResume() { CALLS.add("plugin onResume"); }
        @Override public void onPause() { CALLS.add("plugin onPause"); }
        @Override public void onStop() { CALLS.add("plugin onStop"); }
        @Override public void onRestart() { CALLS.add("plugin onRestart"); }
        @Override public void onDestroy() { CALLS.add("plugin onDestroy"); }
    }

    public static class RecordingStatistics extends StatisticsProxy {
        @Override public void onStart() { CALLS.add("statistics onStart"); }
        @Override public void onResume() { CALLS.add("statistics onResume"); }
        @Override public void onPause() { CALLS.add("statistics onPause"); }
        @Override public void onStop() { CALLS.add("statistics onStop"); }
        @Override public void onRestart() { CALLS.add("statistics onRestart"); }
        @Override public void onDestroy() { CALLS.add("statistics onDestroy"); }
        @Override public void exitSdk() { CALLS.add("statistics exitSdk"); }
    }

    public static class RecordingPush implements IPushPlugin {
        @Override public void onApplicationCreate(Application application) { }
        @Override public void initChannel(Context context, JSONObject appInfo) { }
        @Override public void onCreate(Bundle savedInstanceState, Activity activity) { }
        @Override public void onStart() { CALLS.add("push onStart"); }
        @Override public void onResume() { CALLS.add("push onResume"); }
        @Override public void onPause() { CALLS.add("push onPause"); }
        @Override public void onStop() { CALLS.add("push onStop"); }
        @Override public void onRestart() { CALLS.add("push onRestart"); }
        @Override public void onDestroy() { CALLS.add("push onDestroy"); }
    }

    @Test
    public void lifecycleCallsReachPluginStatisticsAndPushInOrder() throws Exception {
        Field proxy = PluginProxyImpl.class.getDeclaredField("mPluginProxy");
        proxy.setAccessible(true);
        // Clears the singleton's plugin proxy, which survives from earlier tests, before the
        // recording plugin is installed by class name.
        proxy.set(PluginProxyImpl.getInstance(), null);
        PluginProxyImpl.getInstance().init(RecordingPlugin.class.getName());
        StatisticsImpl.getInstance().init(RecordingStatistics.class.getName());
        PushImpl.getInstance().init(RecordingPush.class.getName());
        // Cleared after the inits and before the game starts, so only the lifecycle calls below
        // are compared.
        CALLS.clear();
        startGame();
        AkSDK.getInstance().onStart();
        AkSDK.getInstance().onResume();
        AkSDK.getInstance().onPause();
        AkSDK.getInstance().onStop();
        AkSDK.getInstance().onRestart();
        AkSDK.getInstance().onDestroy();
        List<String> expected = new ArrayList<>();
        // Builds the expected order: for each lifecycle call, the plugin comes first, then
        // statistics, then push; for example, "plugin onStart", "statistics onStart", "push
        // onStart", then the onResume trio.
        for (String call : new String[]{"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            for (String part : new String[]{"plugin ", "statistics ", "push "}) expected.add(part + call);
        }
        assertEquals(expected, CALLS);
    }

    // ---- login entry ----

    @Test
    public void loginPicksRegisterThenFastLoginThenTheWelcomeTip() {
        initGame();
        register("player01", "secret1");
        AkSDK.getInstance().logout();
        // After a logout, the saved account makes login open the fast-login dialog rather than the
        // register screen.
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmFastLoginDialog.class), "btn_login");
        await("second code 3", () -> logins() == 2);

        restartGame();
        AkSDK.getInstance().login();
        DkmLoginTipDialog tip = awaitDialog(DkmLoginTipDialog.class);
        assertTrue(text(tip, "tv_tips").contains("player01"));
        // Two seconds of looper time let the welcome tip log in by token by itself and then close.
        idle(2);
        await("token login", () -> logins() == 3);
        assertFalse(tip.isShowing());

        restartGame();
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmLoginTipDialog.class), "btn_change");
        awaitDialog(DkmFastLoginDialog.class);
        // Three idle seconds after tapping change show that the tip's timed auto-login was
        // cancelled: the token-login count stays at the earlier two, from fast login and the first
        // tip.
        idle(3);
        assertEquals(2, server.requests("user.tokenLogin").size());
    }

    // ---- register, account, guest, phone ----

    @Test
    public void registerWithAShortPasswordToastsThenRegisters() {
        initGame();
        DkmRegisterDialog dialog = openRegister();
        type(dialog, "et_username", "player01");
        // A three-character password breaks the 6 to 12 character rule and is rejected on the
        // device, so no user.userReg request is sent and the dialog stays open.
        type(dialog, "et_password", "123");
        tap(dialog, "btn_register");
        awaitToast("密码格式错误,密码为6-12个字母或数字");
        assertTrue(dialog.isShowing());
        assertTrue(server.requests("user.userReg").isEmpty());

        type(dialog, "et_password", "secret1");
        tap(dialog, "btn_register");
        JSONObject data = awaitCode(3);
        assertEquals(server.user("player01").get("user_id"), data.optString("uid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void accountLoginSendsTheKeptPartnerOutOutsidePartnerOne() {
        server.partnerOut = 1;
        server.closeFloat = 0;
        initGame();
        register("player01", "secret1");
        // partner_out 1 shows the float ball whatever close_float says
        assertEquals(View.VISIBLE, floatBall().getVisibility());
        AkSDK.getInstance().logout();
        // Switches the saved partner id to 2, so this login happens outside partner 1 and the test
        // can check that the partner_out value from init is still sent.
        AkSDKConfig.saveSdkConfig("AK_PARTNER_ID", "2");
        // partner_out 1 logs in again by itself after a logout; the player changes account
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmLoginTipDialog.class), "btn_change");
        tap(awaitDialog(DkmFastLoginDialog.class), "tv_other_login");
        DkmLoginDialog dialog = awaitDialog(DkmLoginDialog.class);
        type(dialog, "et_username", "player01");
        // An empty password is caught on the device with a toast before any request is made.
        tap(dialog, "btn_login");
        awaitToast("请输入密码");
        assertTrue(dialog.isShowing());

        type(dialog, "et_password", "secret1");
        tap(dialog, "btn_login");
        await("second code 3", () -> logins() == 2);
        assertEquals("1", server.lastRequest("user.login").get("partner_out"));
        // codes.lastIndexOf(3) picks the newest login's result, since codes and results share
        // indexes.
        assertEquals(server.user("player01").get("user_id"), results.get(codes.lastIndexOf(3)).optString("uid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guestLoginFromTheRegisterScreen() {
        initGame();
        DkmRegisterDialog dialog = openRegister();
        tap(dialog, "tv_tourist_login");
        JSONObject data = awaitCode(3);
        Map<String, String> user = server.user(data.optString("uid"));
        // The fake server records the guest account with user_type "3".
        assertEquals("3", user.get("user_type"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void phoneLoginWithTheSmsCodeAndTheCountdown() {
        initGame();
        tap(openRegister(), "tv_login");
        tap(awaitDialog(DkmLoginDialog.class), "tv_mobile_login");
        DkmMobileLoginDialog dialog = awaitDialog(DkmMobileLoginDialog.class);
        type(dialog, "et_username", "13800001111");
        tap(dialog, "tv_get_code");
        await("sms code", () -> server.smsCode("13800001111") != null);
        // While the countdown runs, the button text ends in the seconds suffix and the button
        // cannot be clicked.
        await("countdown", () -> text(dialog, "tv_get_code").endsWith("秒"));
        assertFalse(view(dialog, "tv_get_code").isClickable());

        // "0" is a wrong code; the server rejects it, a toast shows, and the dialog stays open.
        type(dialog, "et_code", "0");
        tap(dialog, "btn_login");
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());

        // Sixty-one idle seconds outlast the countdown, so the button shows its retry text and can
        // be clicked again.
        idle(61);
        assertEquals("重新获取", text(dialog, "tv_get_code"));
        assertTrue(view(dialog, "tv_get_code").isClickable());
        type(dialog, "et_code", server.smsCode("13800001111"));
        tap(dialog, "btn_login");
        JSONObject data = awaitCode(3);
        assertEquals("13800001111", server.user(data.optString("uid")).get("phone"));
        assertFalse(dialog.isShowing());
    }

    // ---- fast login ----

    @Test
    public void fastLoginListsSavedAccountsDeletesOneAfterTheConfirmAndLogsInByToken() throws Exception {
        initGame();
        register("player01", "secret1");
        // Each pass logs out, goes from fast login to the other-login and then the register
        // screens, and registers another account. Three accounts end up saved, with player03 the
        // newest.
        for (String name : new String[]{"player02", "player03"}) {
            AkSDK.getInstance().logout();
            AkSDK.getInstance().login();
            tap(awaitDialog(DkmFastLoginDialog.class), "tv_other_login");
            tap(awaitDialog(DkmLoginDialog.class), "tv_register");
            DkmRegisterDialog reg = awaitDialog(DkmRegisterDialog.class);
            type(reg, "et_username", name);
            type(reg, "et_password", "secret2");
            // Taken inside each pass so the await waits for exactly one new login for that
            // account; the lambda also needs an effectively final local.
            int before = logins();
            tap(reg, "btn_register");
            await("code 3 for " + name, () -> logins() == before + 1);
        }
        AkSDK.getInstance().logout();

        AkSDK.getInstance().login();
        DkmFastLoginDialog dialog = awaitDialog(DkmFastLoginDialog.class);
        // Fast login shows the newest saved account first.
        assertEquals("player03", text(dialog, "tv_username"));
        tap(dialog, "iv_more");
        PopupWindow pop = (PopupWindow) field(dialog, "popView");
        assertTrue(pop.isShowing());
        // The account list is the first child of the popup's content view.
        ListView list = (ListView) ((ViewGroup) pop.getContentView()).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        // pick the oldest account, delete the row above it, then delete the pick itself
        list.performItemClick(null, 2, 2);
        assertEquals("player01", text(dialog, "tv_username"));
        // Deleting row 0 (player03) leaves the shown pick alone. The list is then player02 and
        // player01, so row 1 is the pick itself, and deleting it makes the dialog show player02.
        deleteRow(list, 0);
        assertEquals("player01", text(dialog, "tv_username"));
        deleteRow(list, 1);
        List<UserData> saved = DbHelper.getInstance().getAllUser();
        assertEquals(1, saved.size());
        assertEquals("player02", saved.get(0).username);
        assertEquals("player02", text(dialog, "tv_username"));

        tap(dialog, "btn_login");
        // Fourth login: three registrations plus this token login.
        await("fourth code 3", () -> logins() == 4);
        assertEquals(server.user("player02").get("user_id"), server.lastRequest("user.tokenLogin").get("user_id"));
        assertFalse(dialog.isShowing());
        // The token login updates the one remaining saved account instead of adding another row.
        assertEquals(1, DbHelper.getInstance().getAllUser().size());
    }

    private void deleteRow(ListView list, int position) {
        // Builds the row straight from the adapter at that position and taps its delete icon. The
        // confirmation is the newest AlertDialog, its positive button performs the delete, and
        // idle runs the updates posted afterwards.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(ResourcesUtil.getViewId(app(), "iv_delete")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- agreement ----

    @Test
    public void agreementRefuseUnchecksTheConsentAndAllowChecksIt() {
        initGame();
        DkmRegisterDialog dialog = openRegister();
        tap(dialog, "tv_auth");
        DkmAuthDialog auth = awaitDialog(DkmAuthDialog.class);
        String url = shadowOf((WebView) view(auth, "webView")).getLastLoadedUrl();
        // The agreement page is loaded from the fake server's goUrl endpoint with page=agreement;
        // the URL becomes the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "game/?ct=goUrl&") && url.contains("page=agreement"));
        tap(auth, "tv_refuse");
        assertFalse(((CheckBox) view(dialog, "check_auth")).isChecked());
        // With consent unchecked, guest login is blocked by a toast and no user.guestLogin request
        // is sent.
        tap(dialog, "tv_tourist_login");
        awaitToast("请同意用户协议和隐私政策");
        assertTrue(server.requests("user.guestLogin").isEmpty());

        tap(dialog, "tv_auth");
        tap(awaitDialog(DkmAuthDialog.class), "tv_allow");
        assertTrue(((CheckBox) view(dialog, "check_auth")).isChecked());
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordGoesThroughTheBoundPhoneToANewPassword() {
        initGame();
        tap(openRegister(), "tv_login");
        tap(awaitDialog(DkmLoginDialog.class), "tv_mobile_login");
        DkmMobileLoginDialog mobile = awaitDialog(DkmMobileLoginDialog.class);
        // Phone login creates an account under this number, which is the account recovered below.
        type(mobile, "et_username", "13800002222");
        tap(mobile, "tv_get_code");
        await("sms code", () -> server.smsCode("13800002222") != null);
        type(mobile, "et_code", server.smsCode("13800002222"));
        tap(mobile, "btn_login");
        awaitCode(3);
        AkSDK.getInstance().logout();

        AkSDK.getInstance().login();
        tap(awaitDialog(DkmFastLoginDialog.class), "tv_other_login");
        tap(awaitDialog(DkmLoginDialog.class), "iv_ask");
        DkmForgetPwdDialog forget = awaitDialog(DkmForgetPwdDialog.class);
        tap(forget, "tv_phone");
        // Tapping tv_phone starts an ACTION_DIAL intent, which opens the dialer with the number
        // filled in rather than placing a call.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        type(forget, "et_account", "13800002222");
        tap(forget, "btn_next");
        DkmForgetPwdDialog2 second = awaitDialog(DkmForgetPwdDialog2.class);
        // The second page shows the bound phone masked, keeping the first three and last four
        // digits.
        assertTrue(text(second, "tv_desc").contains("138****2222"));
        tap(second, "tv_get_code");
        await("sms code", () -> server.smsCode("13800002222") != null);
        type(second, "et_code", server.smsCode("13800002222"));
        // "abc" is shorter than six characters, so it is rejected with a toast and the page stays
        // open.
        type(second, "et_password", "abc");
        tap(second, "btn_confirm");
        awaitToast("新密码的长度不能少于6位");
        assertTrue(second.isShowing());

        type(second, "et_password", "newpass1");
        tap(second, "btn_confirm");
        DkmLoginDialog login = awaitDialog(DkmLoginDialog.class);
        assertEquals("找回密码成功！", ShadowToast.getTextOfLatestToast());
        // The server stores the new password as lowercase MD5 hex, which the md5 helper produces
        // for comparison.
        assertEquals(server.user("13800002222").get("password"), md5("newpass1"));
        login.dismiss();

        // the saved account lost its token: fast login signs in with the new password
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmFastLoginDialog.class), "btn_login");
        await("password login", () -> logins() == 2);
        assertEquals("13800002222", server.lastRequest("user.login").get("username"));
        // The server's partnerOut is not set in this test, so user.login carries no partner_out.
        assertNull(server.lastRequest("user.login").get("partner_out"));
    }

    private static String md5(String s) {
        // Lowercased to match the form the fake server stores.
        return MD5Util.encode(s).toLowerCase();
    }

    // ---- login result ----

    @Test
    public void loginResultSavesTheAccountReportsAndStartsTheServices() {
        initGame();
        // Clearing the logs here means the appLog checks below see only the messages from this
        // registration.
        ShadowLog.clear();
        JSONObject data = register("player01", "secret1");
        Map<String, String> user = server.user("player01");
        assertEquals(user.get("user_id"), data.optString("uid"));
        // uid, userId and account all carry the same server user id.
        assertEquals(user.get("user_id"), data.optString("userId"));
        assertEquals(user.get("user_id"), data.optString("account"));
        assertEquals(user.get("token"), data.optString("token"));
        UserData saved = DbHelper.getInstance().getFirst();
        assertEquals("player01", saved.username);
        // The locally saved token is the server's sdk_token, not the token handed to the game.
        assertEquals(user.get("sdk_token"), saved.token);
        assertTrue(SharedPreferencesUtil.getBoolean(app(), "autoLogin"));
        assertTrue(appLog("register method="));
        assertTrue(appLog("login method="));
        // A successful login starts AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, floatBall().getVisibility());
    }

    @Test
    public void realNameDialogComesFirstSkippableOnOneAndForcedOnThree() {
        // Rule 1 lets the player skip the real-name dialog with tv_exit; rule 3, set later, hides
        // tv_exit and ignores back.
        server.realNameRule = 1;
        server.closeFloat = 0;
        initGame();
        DkmRegisterDialog dialog = openRegister();
        type(dialog, "et_username", "player01");
        type(dialog, "et_password", "secret1");
        tap(dialog, "btn_register");
        DkmBindIdDialog bind = awaitDialog(DkmBindIdDialog.class);
        // The login callback is held back while the real-name dialog is open.
        assertFalse(codes.contains(3));
        tap(bind, "tv_exit");
        awaitCode(3);
        // With close_float 0 and no partner_out, no float ball view is added at all.
        assertNull(floatBall());

        server.realNameRule = 3;
        AkSDK.getInstance().logout();
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmFastLoginDialog.class), "btn_login");
        bind = awaitDialog(DkmBindIdDialog.class);
        assertEquals(View.GONE, view(bind, "tv_exit").getVisibility());
        int before = codes.size();
        // Back is ignored under rule 3: the dialog stays open and no new callback arrives.
        bind.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bind.isShowing());
        assertEquals(before, codes.size());
        type(bind, "et_name", "张三");
        type(bind, "et_code", "11010519491231002X");
        tap(bind, "btn_confirm");
        await("second code 3", () -> logins() == 2);
        // A confirmed bind sets id_check to 1 both in the SDK's user info and on the server.
        assertEquals(1, AkSDK.getInstance().getUserInfo().getIdCheck());
        assertEquals("1", server.user("player01").get("id_check"));
    }

    @Test
    public void curfewShowsTheTimeOutDialogInsteadOfLoggingIn() {
        // A curfew answer replaces the login with the time-out dialog showing the server's tips;
        // no code 3 is sent and AlarmService is not started.
        server.curfew = true;
        initGame();
        tap(openRegister(), "tv_tourist_login");
        DkmTimeOutDialog dialog = awaitDialog(DkmTimeOutDialog.class);
        assertEquals(server.curfewTips, text(dialog, "tv_tips"));
        assertFalse(codes.contains(3));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    // ---- logout ----

    @Test
    public void logoutHidesTheFloatStopsTheServiceAndSendsSeven() throws Exception {
        initGame();
        register("player01", "secret1");
        // a login while logged in ends that session first
        AkSDK.getInstance().login();
        tap(awaitDialog(DkmFastLoginDialog.class), "btn_login");
        await("second login", () -> logins() == 2);
        // Exactly one code 7 came from the second login, and it carries the uid of the first
        // session.
        assertEquals(1, codes.stream().filter(code -> code == 7).count());
        assertEquals(results.get(codes.indexOf(3)).optString("uid"), awaitCode(7).optString("uid"));

        AkSDK.getInstance().logout();
        // The explicit logout sends the second code 7.
        await("second logout", () -> codes.stream().filter(code -> code == 7).count() == 2);
        // logged out: neither a second logout nor a pay does anything
        AkSDK.getInstance().logout();
        AkSDK.getInstance().pay(new AkPayParam());
        idle(1);
        assertEquals(2, codes.stream().filter(code -> code == 7).count());
        // The pay made while logged out sends no payment status request.
        assertTrue(server.requests("getPartnerPayStatus").isEmpty());
        assertEquals(View.GONE, floatBall().getVisibility());
        // Logout stops AlarmService and clears the autoLogin preference.
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(SharedPreferencesUtil.getBoolean(app(), "autoLogin"));
    }

    // ---- exit ----

    @Test
    public void backPressShowsTheExitDialogAndConfirmEndsTheGame() {
        // The recording statistics proxy captures the exitSdk report made when the exit is
        // confirmed.
        StatisticsImpl.getInstance().init(RecordingStatistics.class.getName());
        CALLS.clear();
        initGame();
        // true shows the SDK handled the back press itself by opening the exit dialog.
        assertTrue(AkSDK.getInstance().onBackPressed());
        DkmExitDialog dialog = awaitDialog(DkmExitDialog.class);
        tap(dialog, "tv_positive");
        assertEquals(List.of("statistics exitSdk"), CALLS);
        assertTrue(activity.isFinishing());
        // ShadowProcess records killProcess instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- partner login ----

    @Test
    public void partnerLoginSetsTheUserSendsThreeAndSavesTheAccount() throws Exception {
        initGame();
        List<JSONObject> answers = new ArrayList<>();
        // Adds the result on success and null on failure, so answers lines up with the order of
        // the calls.
        SdkCallback callback = new SdkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add(result);
            }

            @Override
            public void onFail(JSONObject result) {
                answers.add(null);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("uid", "u77");
        // A uid without a token fails: code 4 and onFail, recorded as null.
        SdkController.partnerLogin(params, callback);
        awaitCode(4);
        assertNull(answers.get(0));

        params.put("token", "t77");
        SdkController.partnerLogin(params, callback);
        JSONObject data = awaitCode(3);
        // The fake server names the partner account pt1_u77, and that name becomes the newest
        // saved username.
        Map<String, String> user = server.user("pt1_u77");
        assertEquals(user.get("user_id"), data.optString("uid"));
        assertEquals(user.get("user_id"), AkSDK.getInstance().getUserInfo().getUserId());
        assertEquals("pt1_u77", DbHelper.getInstance().getFirst().username);
        assertNotNull(answers.get(1));

        // login data without bind_phone, user_type and id_check still logs in
        answerAllWith("{\"state\":1,\"data\":{\"user_id\":\"90001\",\"username\":\"pt1_u78\",\"sdk_token\":\"s78\"}}");
        SdkController.partnerLogin(params, callback);
        await("login without the flags", () -> logins() == 2);
        // A missing id_check is read as 0.
        assertEquals(0, AkSDK.getInstance().getUserInfo().getIdCheck());
        assertEquals("pt1_u78", DbHelper.getInstance().getFirst().username);
    }
}
