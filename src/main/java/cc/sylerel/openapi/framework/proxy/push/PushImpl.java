/*
 * Loads push plugins by class name and fans each application and activity lifecycle call out to
 * all of them. init reads a pipe-separated list of class names, creates one instance of each by
 * reflection, and appends the ones that load to pluginList in the order given. Every other method
 * loops over that list in order. Until init has loaded at least one plugin, the forwarding methods
 * do nothing.
 */
package cc.sylerel.openapi.framework.proxy.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.sylerel.openapi.framework.util.AKLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PushImpl implements IPushPlugin {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same plugin list.
     */
    private static final PushImpl INSTANCE = new PushImpl();

    public static PushImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Starts empty and is only appended to: a second init call adds its plugins after the existing
     * ones, so a name given twice yields two instances that each receive every callback.
     */
    private List<IPushPlugin> pluginList = new ArrayList<>();

    /**
     * For example, "a.B||c.D" splits into "a.B", "" and "c.D". The empty name fails in
     * Class.forName and is logged and skipped, leaving two plugins. Each class needs an accessible
     * no-argument constructor and must implement IPushPlugin, or the exception is caught and that
     * name is skipped.
     */
    public void init(String pushPlugins) {
        if (TextUtils.isEmpty(pushPlugins)) {
            AKLogUtil.e("推送插件为空");
            return;
        }
        String[] plugins = pushPlugins.split("\\|");
        for (String plugin : plugins) {
            try {
                Class<?> clazz = Class.forName(plugin);
                pluginList.add((IPushPlugin) clazz.newInstance());
                AKLogUtil.e("加载推送插件成功：" + plugin);
            } catch (Exception e) {
                e.printStackTrace();
                AKLogUtil.e("加载推送插件失败：" + plugin);
            }
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (IPushPlugin plugin : pluginList) {
            plugin.onApplicationCreate(application);
        }
    }

    @Override
    public void initChannel(Context context, JSONObject appInfo) {
        for (IPushPlugin plugin : pluginList) {
            plugin.initChannel(context, appInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (IPushPlugin plugin : pluginList) {
            plugin.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onStart();
        }
    }

    @Override
    public void onPause() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onResume();
        }
    }

    @Override
    public void onStop() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onRestart();
        }
    }
}
