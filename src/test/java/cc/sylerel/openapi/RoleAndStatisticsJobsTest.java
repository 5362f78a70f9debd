/*
 * Tests what follows a registration login: online-time reports from AlarmService, the role events,
 * the push plugin and the purchase reporting modes. Role events are checked where they reach the
 * server's sdk log, the game's plugin and a statistics class. The extras interface is also
 * covered. Each test logs in or inits first, then checks three things: the requests the local
 * server recorded, lines logged under the "AppLog" tag, and the lists of recorder classes. The
 * recorders' static lists outlive a test and are cleared at the start of the tests that read them.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.proxy.extra.IExtra;
import cc.sylerel.openapi.framework.proxy.plugin.IPluginProxy;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.IPushPlugin;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsProxy;

import com.quanenex.sdk.alarm.AlarmService;
import com.quanenex.sdk.ui.dialog.DkmRegisterDialog;
import com.quanenex.sdk.ui.dialog.DkmTimeOutDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RoleAndStatisticsJobsTest extends SdkTestBase {

    private String userId;

    /**
     * Registers a new account named from the last six digits of nanoTime, e.g. 123456789 gives
     * "rs456789". The uid comes from the data of result code 3.
     */
    private void login() {
        initGame();
        AkSDK.getInstance().login();
        DkmRegisterDialog register = awaitDialog(DkmRegisterDialog.class);
        type(register, "et_username", String.format("rs%06d", System.nanoTime() % 1000000));
        type(register, "et_password", "secret1");
        tap(register, "btn_register");
        userId = awaitCode(3).optString("uid");
    }

    /**
     * The name is "hero" plus the id, so "r1" becomes the "heror1" that the sdk log check expects.
     */
    private static AkRoleParam role(String id, int level) {
        AkRoleParam role = new AkRoleParam();
        role.setRoleId(id);
        role.setRoleName("hero" + id);
        role.setRoleLevel(level);
        role.setServerId("s1");
        role.setServerName("server one");
        return role;
    }

    private void fiveMinutes() {
        // Moves the main looper's clock five minutes, so posted timer work due in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    @Test
    public void alarmServiceReportsOnlineTimeUntilTheCurfew() throws Exception {
        login();
        // Login only records the service start, so the test builds and starts AlarmService itself
        // from that intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        AkSDK.getInstance().enterGame(role("r7", 12));

        fiveMinutes();
        // One report after the first five minutes, carrying the logged-in user and the role
        // entered just before.
        await("online report", () -> server.requests("user.tipsOnline").size() == 1);
        Map<String, String> report = server.lastRequest("user.tipsOnline");
        assertEquals(userId, report.get("user_id"));
        assertEquals("r7", report.get("role_id"));
        assertEquals("12", report.get("role_lev"));
        assertEquals("s1", report.get("server_id"));

        // From here the server answers reports with a curfew. The next report shows the time-out
        // dialog with the server's tips, and later steps send no further report, so the count
        // stays at 2.
        server.curfew = true;
        fiveMinutes();
        DkmTimeOutDialog timeOut = awaitDialog(DkmTimeOutDialog.class);
        assertEquals(server.curfewTips, ((TextView) view(timeOut, "tv_tips")).getText().toString());
        fiveMinutes();
        fiveMinutes();
        // Gives worker threads a moment, so a report sent after the curfew would be seen in the
        // count.
        Thread.sleep(300); // time for a report the timer should no longer send
        assertEquals(2, server.requests("user.tipsOnline").size());

        // a report still on its way when the service stops: its curfew reply is still shown
        ServiceController<AlarmService> second = Robolectric.buildService(AlarmService.class).create().startCommand(0, 2);
        fiveMinutes();
        second.destroy();
        await("late curfew", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DkmTimeOutDialog).count() == 2);

        // Logout stops the service.
        AkSDK.getInstance().logout();
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** A statistics plugin as a game names it: records what reaches it. */
    public static class Stats extends StatisticsProxy {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void setEvent(String eventID) {
            calls.add("event " + eventID);
        }

        @Override
        public void setGameEvent(AkRoleParam roleParam, String eventID) {
            calls.add("game " + eventID + " " + roleParam.getRoleId());
        }
    }

    /** Puts a recorder in front of the loaded plugin, which still gets every call. */
    private List<String> recordPlugin() throws Exception {
        Field field = PluginProxyImpl.class.getDeclaredField("mPluginProxy");
        field.setAccessible(true);
        Object plugin = field.get(PluginProxyImpl.getInstance());
        List<String> calls = new ArrayList<>();
        field.set(PluginProxyImpl.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPluginProxy.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1 && args[0] instanceof AkRoleParam) {
                        calls.add(method.getName() + " " + ((AkRoleParam) args[0]).getRoleId());
                    }
                    return method.invoke(plugin, args);
                }));
        return calls;
    }

    /**
     * Messages logged under the "AppLog" tag, which the purchase and event checks match by prefix
     * or by full text.
     */
    private List<String> appLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void roleEventsReachTheSdkLogPluginAndStatistics() throws Exception {
        login();
        Stats.calls.clear();
        // Loads Stats by name, so calls after this line reach it.
        StatisticsImpl.getInstance().init(Stats.class.getName());
        List<String> plugin = recordPlugin();
        // Three distinct objects, so assertSame proves the SDK keeps the object passed to each
        // call.
        AkRoleParam created = role("r1", 1);
        AkRoleParam entered = role("r1", 1);
        AkRoleParam levelled = role("r1", 2);
        AkSDK.getInstance().createRole(created);
        AkSDK.getInstance().enterGame(entered);
        AkSDK.getInstance().roleUpLevel(levelled);
        AkSDK.getInstance().CheckUpdateStart(role("r0", 0));
        AkSDK.getInstance().CheckUpdateFinish(role("r0", 0));
        AkSDK.getInstance().ClickEnterGameButton(role("r0", 0));

        assertSame(created, AkSDK.getInstance().getCreateRoleParam());
        assertSame(entered, AkSDK.getInstance().getEnterRoleParam());
        assertSame(levelled, AkSDK.getInstance().getLevelRoleParam());
        // Only create, enter and levelup reach the sdk log. The three r0 calls add nothing there
        // but do reach the plugin and statistics.
        await("sdk log", () -> sdkLogs().size() == 3);
        List<String> types = new ArrayList<>();
        for (Map<String, String> log : sdkLogs()) {
            types.add(log.get("type"));
            assertEquals(userId, log.get("user_id"));
            assertEquals("r1", log.get("role_id"));
            assertEquals("heror1", log.get("role_name"));
            assertEquals("server one", log.get("server_name"));
        }
        // Sorted so the check does not depend on the order the entries came in.
        assertEquals(Arrays.asList("create", "enter", "levelup"), sorted(types));
        // indexOf on types gives the index into sdkLogs because both come from the same filtered
        // list.
        assertEquals("2", sdkLogs().get(types.indexOf("levelup")).get("role_lev"));
        assertEquals(Arrays.asList("createRole r1", "enterGame r1", "roleUpLevel r1", "CheckUpdateStart r0",
                "CheckUpdateFinish r0", "ClickEnterGameButton r0"), plugin);
        // For each call, statistics gets setGameEvent with the role, then setEvent with the
        // method's name, in call order.
        assertEquals(Arrays.asList("game createRole r1", "event createRole", "game enterGame r1", "event enterGame",
                "game roleUpLevel r1", "event roleUpLevel", "game CheckUpdateStart r0", "event CheckUpdateStart",
                "game CheckUpdateFinish r0", "event CheckUpdateFinish", "game ClickEnterGameButton r0",
                "event ClickEnterGameButton"), Stats.calls);
        assertTrue(appLog().contains("onEventV3 create_gamerole {\"gamerole_id\":\"r1\"}"));
        assertTrue(appLog().contains("update_level 2"));
    }

    /** user.log entries of the sdk log (the events have type "event"). */
    private List<Map<String, String>> sdkLogs() {
        List<Map<String, String>> logs = new ArrayList<>();
        for (Map<String, String> log : server.events()) {
            if (!"event".equals(log.get("type"))) {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Sorts a copy so types keeps its order for the indexOf lookup above.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Id and name use the whole part of the price, so 6.5f gives "p6" and "gems6" while the price
     * stays 6.5.
     */
    private static AkPayParam purchase(float price) {
        AkPayParam pay = new AkPayParam();
        pay.setProductId("p" + (int) price);
        pay.setProductName("gems" + (int) price);
        pay.setProductDesc("gems");
        pay.setPrice(price);
        pay.setCpBill("cp1");
        pay.setPayType("alipay");
        return pay;
    }

    /** What the order check reports to statistics for a paid or an unpaid order. */
    private static void paid(AkPayParam pay, boolean success) {
        StatisticsImpl.getInstance().setGamePayment(AkSDK.getInstance().getEnterRoleParam(), pay, "CNY", 0.0F, 1, success);
    }

    private long count(String prefix) {
        return appLog().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /**
     * Keeps the "success=... amount=..." tail of each "purchase " line.
     */
    private List<String> purchases() {
        List<String> lines = new ArrayList<>();
        for (String line : appLog()) {
            if (line.startsWith("purchase ")) {
                lines.add(line.substring(line.indexOf("success=")));
            }
        }
        return lines;
    }

    @Test
    public void touTiaoModeFourDefersTheAgentUntilTheFirstSuccessfulPay() {
        // Mode "4" with a threshold of 6 and real amount "1": the agent is neither initialised nor
        // told of register or onResume until a qualifying pay.
        server.upToday = "4";
        server.upTodayMoney = 6;
        server.toutiaoRealAmount = "1";
        login();
        // Login is still logged once, and role events are logged before the deferred init.
        assertEquals(0, count("init "));
        assertEquals(0, count("register "));
        assertEquals(1, count("login method="));
        AkSDK.getInstance().onResume();
        assertEquals(0, count("onResume "));
        AkSDK.getInstance().enterGame(role("r1", 3));
        AkSDK.getInstance().createRole(role("r1", 1));
        AkSDK.getInstance().roleUpLevel(role("r1", 4));
        assertEquals(1, count("onEventV3 create_gamerole"));
        assertTrue(appLog().contains("update_level 4"));

        // A failed pay does nothing. The first successful pay of 6 runs the deferred init and
        // replays onResume, but logs no purchase, as the checks below show.
        paid(purchase(6), false);
        assertEquals(0, count("purchase "));
        paid(purchase(6), true);
        assertEquals(1, count("init aid=164000 appName=dkmtest channel=1001001"));
        assertEquals(1, count("onResume "));
        AkSDK.getInstance().onPause();
        assertEquals(1, count("onPause "));
        assertEquals(0, count("purchase "));
        // A pay of 5 is below the threshold of 6; the pay of 6.5 is logged with amount=6, while
        // the server event keeps price 6.5 and realAmount 1.
        paid(purchase(5), true);
        assertEquals(0, count("purchase "));
        paid(purchase(6.5f), true);
        assertTrue(appLog().contains("purchase gems6 id=p6 number=1 channel=alipay currency=cp1 success=true amount=6"));
        await("purchase event", () -> server.events().stream().anyMatch(e -> "toutiao_setGamePayment".equals(e.get("event"))));
        Map<String, String> event = server.events().stream().filter(e -> "toutiao_setGamePayment".equals(e.get("event"))).findFirst().get();
        assertEquals("6.5", event.get("price"));
        assertEquals("1", event.get("realAmount"));
    }

    /** A push plugin as a game names it in SDK_PUSH_PLUGIN: records what reaches it. */
    public static class Push implements IPushPlugin {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onApplicationCreate(Application application) {
            calls.add("application");
        }

        @Override
        public void initChannel(Context context, JSONObject appInfo) {
            calls.add("initChannel " + appInfo.optString("service_phone"));
        }

        @Override
        public void onCreate(Bundle savedInstanceState, Activity activity) {
            calls.add("create");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }

        @Override
        public void onRestart() {
            calls.add("restart");
        }
    }

    @Test
    public void extrasGetActivityResultsAndNamedPushPluginsGetTheirCalls() {
        Push.calls.clear();
        // the application start again, with a bad push name before the game's
        AkSDKConfig.saveSdkConfig("SDK_PUSH_PLUGIN", "no.such.PushPlugin|" + Push.class.getName());
        // Runs the application start again so the saved push setting is read.
        AkSDK.getInstance().attachBaseContext(app());
        AkSDK.getInstance().applicationOnCreate(app());
        initGame();
        // the lifecycle order of plugin, statistics and push is checked by AccountJobsTest's lifecycle test
        assertEquals(Arrays.asList("application", "create", "initChannel " + server.servicePhone), Push.calls);

        // Extras get each activity result in the order they were added, and a removed one gets no
        // later result.
        List<String> results = new ArrayList<>();
        IExtra first = (requestCode, resultCode, data) -> results.add("first " + requestCode + " " + resultCode);
        IExtra second = (requestCode, resultCode, data) -> results.add("second " + requestCode + " " + resultCode);
        AkSDK.getInstance().addExtraInterface(first);
        AkSDK.getInstance().addExtraInterface(second);
        AkSDK.getInstance().onActivityResult(5, -1, new Intent());
        AkSDK.getInstance().removeExtraInterface(first);
        AkSDK.getInstance().onActivityResult(6, 0, null);
        assertEquals(Arrays.asList("first 5 -1", "second 5 -1", "second 6 0"), results);
    }

    @Test
    public void touTiaoPurchaseRulesOfModesOneToThree() throws Exception {
        login();
        assertEquals(1, count("init "));
        assertEquals(1, count("register "));
        // 2: only the first pay, as it went
        StatisticsImpl.getInstance().initChannel(activity, new JSONObject("{\"up_today\":\"2\",\"up_today_money\":6}"));
        paid(purchase(5), false);
        paid(purchase(7), true);
        assertEquals(Arrays.asList("success=false amount=5"), purchases());
        // 1: from the threshold on, always as a success
        StatisticsImpl.getInstance().initChannel(activity, new JSONObject("{\"up_today\":\"1\",\"up_today_money\":6}"));
        paid(purchase(5), true);
        paid(purchase(6), false);
        // 3: from the threshold on, as it went
        StatisticsImpl.getInstance().initChannel(activity, new JSONObject("{\"up_today\":\"3\",\"up_today_money\":6}"));
        paid(purchase(5), true);
        paid(purchase(7), false);
        assertEquals(Arrays.asList("success=false amount=5", "success=true amount=6", "success=false amount=7"), purchases());
        // a mode without a threshold reports every pay
        StatisticsImpl.getInstance().initChannel(activity, new JSONObject("{\"up_today\":\"3\"}"));
        paid(purchase(1), true);
        assertEquals("success=true amount=1", purchases().get(3));
    }
}
