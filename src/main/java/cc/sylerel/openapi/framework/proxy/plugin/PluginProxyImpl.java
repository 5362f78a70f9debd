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
 * isdk的代理类
 */
public final class PluginProxyImpl implements IPluginProxy {

    /**
     * Process-wide singleton. Every method forwards to mIsdkProxy, so a call before a successful
     * init throws NullPointerException.
     */
    private static final PluginProxyImpl INSTANCE = new PluginProxyImpl();
    /**
     * Static lock around init so that concurrent callers load at most one plugin.
     */
    private static final ReentrantLock mLock = new ReentrantLock();

    public static PluginProxyImpl getInstance() {
        return INSTANCE;
    }

    /**代理真正实现类*/
    private IPluginProxy mIsdkProxy;

    /**
     * 对plugin进行初始化
     * @param clsName 插件类名
     */
    public void init(String clsName) {
        try {
            mLock.lock();
            // The first successful init wins. Later calls, even with another class name, are only
            // logged.
            if(mIsdkProxy != null){
                AKLogUtil.e("插件已初始化");
                return;
            }

            try {
                // The class needs a public no-argument constructor and must implement
                // IPluginProxy, or the cast throws out of init. An unknown name, or a class that
                // cannot be accessed or instantiated, becomes a RuntimeException.
                mIsdkProxy = (IPluginProxy) Class.forName(clsName).newInstance();
                AKLogUtil.d("初始化插件成功");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("初始化插件失败："+clsName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException("初始化插件失败："+clsName);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new RuntimeException("初始化插件失败："+clsName);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Overwrites whatever init loaded with the fixed default class, without taking mLock. Failures
     * are handled the same way as in init.
     */
    public void replacePlugin(){
        String DEFAULT_PLUGIN = "com.plugin.dkm.SDKPlugin";
        try {
            mIsdkProxy = (IPluginProxy) Class.forName(DEFAULT_PLUGIN).newInstance();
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
     * Every override below delegates directly, with no null check and no added behavior.
     */
    @Override
    public void attachBaseContext(Application application) {
        mIsdkProxy.attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        mIsdkProxy.applicationOnCreate(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mIsdkProxy.onCreate(savedInstanceState,activity);
    }

    @Override
    public void onStart() {
        mIsdkProxy.onStart();
    }

    @Override
    public void onPause() {
        mIsdkProxy.onPause();
    }

    @Override
    public void onResume() {
        mIsdkProxy.onResume();
    }

    @Override
    public void onStop() {
        mIsdkProxy.onStop();
    }

    @Override
    public void onDestroy() {
        mIsdkProxy.onDestroy();
    }

    @Override
    public void onRestart() {
        mIsdkProxy.onRestart();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        mIsdkProxy.onNewIntent(newIntent);
    }

    @Override
    public void initChannelSDK() {
        mIsdkProxy.initChannelSDK();
    }

    @Override
    public void login() {
        mIsdkProxy.login();
    }

    @Override
    public void logout() {
        mIsdkProxy.logout();
    }

    @Override
    public void pay(AkPayParam payParam) {
        mIsdkProxy.pay(payParam);
    }

    @Override
    public void CheckUpdateStart(AkRoleParam roleParam) {
        mIsdkProxy.CheckUpdateStart(roleParam);
    }

    @Override
    public void CheckUpdateFinish(AkRoleParam roleParam) {
        mIsdkProxy.CheckUpdateFinish(roleParam);
    }

    @Override
    public void ClickEnterGameButton(AkRoleParam roleParam) {
        mIsdkProxy.ClickEnterGameButton(roleParam);
    }

    @Override
    public void createRole(AkRoleParam roleParam) {
        mIsdkProxy.createRole(roleParam);
    }

    @Override
    public void enterGame(AkRoleParam roleParam) {
        mIsdkProxy.enterGame(roleParam);
    }

    @Override
    public void roleUpLevel(AkRoleParam roleParam) {
        mIsdkProxy.roleUpLevel(roleParam);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIsdkProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mIsdkProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onBackPressed() {
        return mIsdkProxy.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mIsdkProxy.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mIsdkProxy.onConfigurationChanged(newConfig);
    }


    @Override
    public void showFloat() {
        mIsdkProxy.showFloat();
    }

    @Override
    public void closeFloat() {
        mIsdkProxy.closeFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        mIsdkProxy.openCustomerServiceCenter();
    }
}
