/*
 * Reads two JSON asset files into one static string map, then passes selected values to the
 * statistics, push and plugin proxies and to the HTTP host fields, and finally decrypts the SDK
 * key. loadConfig must run before callers expect file values; until then every read returns its
 * default. Both files write into the same map, so a key in the channel file replaces the same key
 * from the SDK file. saveSdkConfig can add or override entries later.
 */
package cc.sylerel.openapi.framework.config;

import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.PushImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.util.DesUtils;
import cc.sylerel.openapi.framework.util.FileUtil;
import cc.sylerel.openapi.framework.util.MD5Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK配置
 */
public class AkSDKConfig {
    public static final String SDK_VERSION = "2.0.0.0";//版本号
    /**
     * Replaced by the decrypted key3 at the end of loadConfig; if decryption throws, it keeps
     * whatever value it had before.
     */
    public static String KEY = "YOUR_SDK_KEY";

    /**
     * Encrypted form of KEY, decrypted with the key that getOpenDTag derives.
     */
    private static final String key3 = "9133ab7e1a2ee9482f46aeb832eb3b62402b23ae8886b4c4c6862f4717eb88d1";

    /**
     * SDK缓存数据
     */
    private static final Map<String, String> SDK_BUFFER_MAP = new HashMap<>();

    /**
     * Order matters: both files must be in the map before the proxies read their plugin keys. The
     * host fields keep their current HttpContract values when a key is absent.
     */
    public static void loadConfig(Context context) {
        loadSdkConfig(context);
        loadChannelConfig(context);
        StatisticsImpl.getInstance().init(readSdkConfig(AkSDKConfigContract.SDK_STATISTICS_PLUGIN_NAME));
        PushImpl.getInstance().init(readSdkConfig(AkSDKConfigContract.SDK_PUSH_PLUGIN_NAME));
        PluginProxyImpl.getInstance().init(readSdkConfig(AkSDKConfigContract.SDK_PLUGIN_NAME));
        HttpContract.SDK_BASE_HOST = readSdkConfig("AK_URLV2", HttpContract.SDK_BASE_HOST);
        HttpContract.SDK_EVENT_HOST = readSdkConfig("AK_URLEVENTV2", HttpContract.SDK_EVENT_HOST);

        //解析KEY
        DesUtils desUtils = new DesUtils(getOpenDTag());
        // A decryption failure is only printed, so loadConfig still returns normally.
        try {
            KEY = desUtils.decrypt(key3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取开启字符串
     *
     * @return 开启字符串
     */
    private static String getOpenDTag() {
        // The decryption key is derived rather than stored: this fixed string is passed to
        // MD5Util.md5, and getOpenStr then transforms each character of the result.
        String tag = "cc.sylerel.framework.utils.StringUtil";
        String md5 = MD5Util.md5(tag);
        return getOpenStr(md5);
    }

    /**
     * 获取开启字符串
     *
     * @param para 原数据
     * @return 新数据
     */
    private static String getOpenStr(String para) {
        // XOR with 223 flips bits in the low byte of each char. For example, '0' (48) becomes 239.
        // Applying it twice returns the input.
        int key = 223;
        char[] charArray = para.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] ^= key;
        }
        return String.valueOf(charArray);
    }

    /**
     * 加载SDK配置
     *
     * @param context 上下文
     */
    private static void loadSdkConfig(Context context) {
        // An empty read stops loading with a NullPointerException before any key is stored.
        String result = FileUtil.readAssetsFile(context, AkSDKConfigContract.SDK_CONFIG_NAME);
        if (TextUtils.isEmpty(result)) {
            throw new NullPointerException("读取SDK配置文件失败");
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers and booleans into their text, so every stored value is a
                // string; a key already in the map is overwritten.
                SDK_BUFFER_MAP.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Keys parsed before the error stay in the map; the exception carries the raw file
            // text.
            throw new RuntimeException("解析SDK配置文件失败：" + result);
        }
    }

    /**
     * 加载渠道配置
     *
     * @param context 上下文
     */
    private static void loadChannelConfig(Context context) {
        // Runs after loadSdkConfig in loadConfig, so its entries replace same-named SDK entries.
        String result = FileUtil.readAssetsFile(context, AkSDKConfigContract.SDK_CHANNEL_NAME);
        if (TextUtils.isEmpty(result)) {
            throw new NullPointerException("读取渠道配置文件失败");
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SDK_BUFFER_MAP.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("解析渠道配置文件失败：" + result);
        }
    }

    /**
     * 保存Sdk配置
     *
     * @param key 键
     * @param val 值
     */
    public static void saveSdkConfig(String key, String val) {
        // HashMap would accept nulls, so this check is what keeps them out of the map.
        if (key == null || val == null) {
            throw new NullPointerException();
        }
        SDK_BUFFER_MAP.put(key, val);
    }

    /**
     * 读取SDK配置
     *
     * @param key 键
     * @return 结果
     */
    public static String readSdkConfig(String key) {
        return readSdkConfig(key, "");
    }

    /**
     * 读取SDK配置
     *
     * @param key      键
     * @param defValue 缺省值
     * @return 结果
     */
    public static String readSdkConfig(String key, String defValue) {
        // A missing key yields defValue; the one-argument form uses an empty string, and a null
        // default is returned as is.
        String result = SDK_BUFFER_MAP.get(key);
        return result != null ? result : defValue;
    }

    /**
     * Sdk配置
     *
     * @return 是否在调试
     */
    public static boolean isDebug() {
        // Only the text "true" in any letter case gives true; an absent key reads as an empty
        // string and gives false.
        return Boolean.parseBoolean(readSdkConfig(AkSDKConfigContract.SDK_DEBUG_NAME));
    }
}
