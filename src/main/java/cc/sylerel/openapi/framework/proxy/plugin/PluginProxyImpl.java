/*
 * Singleton forwarder to one IPluginProxy instance. init loads the implementation by class name
 * through reflection under a static lock, and only once. replacePlugin overwrites the current
 * instance with a fixed class name whether or not init has run. Every interface method passes its
 * arguments straight to the loaded instance and returns its result, so init or replacePlugin must
 * succeed before any of them is called.
 */
package cc.sylerel.openapi.framework.proxy.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.model.AkRoleParam;
import cc.sylerel.openapi.framework.util.AKLogUtil;

import java.util.concurrent.locks.ReentrantLock;

/**
 * IPluginProxy的代理类
 */
public final class PluginProxyImpl implements IPluginProxy {

    /**
     * Process-wide singleton. Every method forwards to mPluginProxy, so a call before a successful
     * init throws NullPointerException.
     */
    private static final PluginProxyImpl INSTANCE = new PluginProxyImpl();
    /**
     * Guards init's check-then-set, so concurrent init calls create only one instance.
     */
    private static final ReentrantLock mLock = new ReentrantLock();

    public static PluginProxyImpl getInstance() {
        return INSTANCE;
    }

    /**代理真正实现类*/
    private IPluginProxy mPluginProxy;

    /**
     * 对plugin进行初始化
     * @param clsName 插件类名
     */
    public void init(String clsName) {
        try {
            mLock.lock();
            // Later calls only log and return, even with a different name. For example, init("A")
            // followed by init("B") keeps A.
            if(mPluginProxy != null){
                AKLogUtil.e("插件已初始化");
                return;
            }

            try {
                // The class needs a public no-argument constructor and must implement
                // IPluginProxy, or the cast throws out of init. An unknown name, or a class that
                // cannot be accessed or instantiated, becomes a RuntimeException.
                mPluginProxy = (IPluginProxy) Class.forName(clsName).newInstance();
                AKLogUtil.d("初始化插件成功");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // The thrown exception carries only the class name, and the cause goes to the
                // printed stack trace.
                throw new RuntimeException("初始化插件失败："+clsName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException("初始化插件失败："+clsName);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new RuntimeException("初始化插件失败："+clsName);
            }
        } finally {
            // Runs on every path, including the early return and the thrown RuntimeException.
            mLock.unlock();
        }
    }

    /**
     * Does not take mLock and skips the already-initialised check. It follows the same
     * constructor, cast and failure rules as init.
     */
    public void replacePlugin(){
        String DEFAULT_PLUGIN = "com.plugin.dkm.SDKPlugin";
        try {
            mPluginProxy = (IPluginProxy) Class.forName(DEFAULT_PLUGIN).newInstance();
            AKLogUtil.d("替换插件成功");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        }
    }


    /**
     * Each forwarding method below neither catches the plugin's exceptions nor adds behaviour of
     * its own.
     */
    @Override
    public void attachBaseContext(Application application) {
        mPluginProxy.attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        mPluginProxy.applicationOnCreate(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mPluginProxy.onCreate(savedInstanceState,activity);
    }

    @Override
    public void onStart() {
        mPluginProxy.onStart();
    }

    @Override
    public void onPause() {
        mPluginProxy.onPause();
    }

    @Override
    public void onResume() {
        mPluginProxy.onResume();
    }

    @Override
    public void onStop() {
        mPluginProxy.onStop();
    }

    @Override
    public void onDestroy() {
        mPluginProxy.onDestroy();
    }

    @Override
    public void onRestart() {
        mPluginProxy.onRestart();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        mPluginProxy.onNewIntent(newIntent);
    }

    @Override
    public void initChannelSDK() {
        mPluginProxy.initChannelSDK();
    }

    @Override
    public void login() {
        mPluginProxy.login();
    }

    @Override
    public void logout() {
        mPluginProxy.logout();
    }

    @Override
    public void pay(AkPayParam payParam) {
        mPluginProxy.pay(payParam);
    }

    @Override
    public void CheckUpdateStart(AkRoleParam roleParam) {
        mPluginProxy.CheckUpdateStart(roleParam);
    }

    @Override
    public void CheckUpdateFinish(AkRoleParam roleParam) {
        mPluginProxy.CheckUpdateFinish(roleParam);
    }

    @Override
    public void ClickEnterGameButton(AkRoleParam roleParam) {
        mPluginProxy.ClickEnterGameButton(roleParam);
    }

    @Override
    public void createRole(AkRoleParam roleParam) {
        mPluginProxy.createRole(roleParam);
    }

    @Override
    public void enterGame(AkRoleParam roleParam) {
        mPluginProxy.enterGame(roleParam);
    }

    @Override
    public void roleUpLevel(AkRoleParam roleParam) {
        mPluginProxy.roleUpLevel(roleParam);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPluginProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPluginProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onBackPressed() {
        // The plugin's boolean is passed through as it is.
        return mPluginProxy.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mPluginProxy.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPluginProxy.onConfigurationChanged(newConfig);
    }


    @Override
    public void showFloat() {
        mPluginProxy.showFloat();
    }

    @Override
    public void closeFloat() {
        mPluginProxy.closeFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        // Like the other forwards, this throws NullPointerException if no plugin has been loaded.
        mPluginProxy.openCustomerServiceCenter();
    }
}
