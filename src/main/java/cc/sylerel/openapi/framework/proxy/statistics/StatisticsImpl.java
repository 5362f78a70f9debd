/*
 * Passes every statistics callback on to a list of plugin objects, which are created by reflection
 * from a '|'-separated list of class names. Callers use the single shared instance, call init with
 * the class names, and then call the interface methods. Each forwarding method loops over the
 * loaded plugins in load order and passes the arguments through unchanged. Before init, or when
 * init loaded nothing, the calls do nothing. The five-argument setGamePayment is sent on in its
 * six-argument form, and getPermissions merges the plugins' answers.
 */
package cc.sylerel.openapi.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.util.AKLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class StatisticsImpl implements IStatisticsPlugin {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final StatisticsImpl instance = new StatisticsImpl();

    public static StatisticsImpl getInstance() {
        return instance;
    }

    /**
     * Holds the plugins in the order init loaded them, which is also the order each call reaches
     * them. Nothing removes entries, so a second init call adds a second set of instances after
     * the first.
     */
    private List<IStatisticsPlugin> pluginList = new ArrayList<>();

    /**
     * className lists fully qualified class names separated by '|'. For "a.StatA|b.StatB" the
     * split gives two names and, if both load, two plugins in that order. Each class needs a
     * reachable no-argument constructor and must implement IStatisticsPlugin.
     */
    public void init(String className) {
        // Null or empty input logs an error and leaves the plugin list unchanged.
        if (TextUtils.isEmpty(className)) {
            AKLogUtil.e("统计插件为空");
            return;
        }
        // The bar is escaped because split takes a regular expression, where a bare | is an empty
        // alternation that would split between every character.
        String[] classNames = className.split("\\|");
        for (String clsName : classNames) {
            // Any Exception from the lookup, the construction or the cast is logged and skipped,
            // so the remaining names are still tried. Examples are ClassNotFoundException, or
            // ClassCastException for a class that does not implement the interface.
            try {
                pluginList.add((IStatisticsPlugin) Class.forName(clsName).newInstance());
                AKLogUtil.e("加载统计插件成功：" + clsName);
            } catch (Exception ex) {
                ex.printStackTrace();
                AKLogUtil.e("加载统计插件失败：" + clsName);
            }
        }
    }

    @Override
    public void initChannel(Context context, JSONObject appInfo) {
        // If a plugin throws an exception here, or in any forwarding loop below, the exception
        // leaves the method and the plugins after it are not called.
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.initChannel(context, appInfo);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onApplicationCreate(application);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onStart();
        }
    }

    @Override
    public void onPause() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onResume();
        }
    }

    @Override
    public void onStop() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRestart();
        }
    }

    @Override
    public void setRegisterAccountID(String userId) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setRegisterAccountID(userId);
        }
    }

    @Override
    public void setLoginSuccess(String userId) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setLoginSuccess(userId);
        }
    }

    @Override
    public void setPaymentStart(String pName, String pID, String cID, float amount) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setPaymentStart(pName, pID, cID, amount);
        }
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String pID, String cID, float amount, int curLv) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGamePaymentStart(roleParam, payParam, pID, cID, amount, curLv);
        }
    }

    @Override
    public void setPayment(String pName, String pID, String cID, float amount) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setPayment(pName, pID, cID, amount);
        }
    }

    @Deprecated
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv) {
        // Forwards to the six-argument form with isSuccess set to true. Plugins therefore only
        // ever receive the six-argument call from this class.
        setGamePayment(roleParam, payParam, currencyType, amount, curLv, true);
    }

    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String currencyType, float amount, int curLv, boolean isSuccess) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGamePayment(roleParam, payParam, currencyType, amount, curLv, isSuccess);
        }
    }

    @Override
    public void setEvent(String eventID) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setEvent(eventID);
        }
    }

    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventID) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGameEvent(roleParam, eventID);
        }
    }

    @Override
    public void exitSdk() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.exitSdk();
        }
    }

    @Override
    public void onLoginInter(String actionData) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onLoginInter(actionData);
        }
    }

    @Override
    public void onLoginBtn(String actionData) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onLoginBtn(actionData);
        }
    }

    @Override
    public void onRegisterInter(String actionData) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRegisterInter(actionData);
        }
    }

    @Override
    public void onRegisterBtn(String actionData) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRegisterBtn(actionData);
        }
    }

    @Override
    public void permissionResult() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.permissionResult();
        }
    }

    @Override
    public String[] getPermissions() {
        // A HashSet keeps each permission once, so the result's order is unspecified. For example,
        // [A, B] from one plugin and [B, C] from another give three entries. A null result from a
        // plugin is skipped, and an empty plugin list yields an empty array.
        Set<String> set = new HashSet<>();
        for (IStatisticsPlugin plugin : pluginList) {
            String[] permissions = plugin.getPermissions();
            if (permissions != null) {
                set.addAll(Arrays.asList(permissions));
            }
        }
        return set.toArray(new String[set.size()]);
    }
}
