/*
 * Static device and app lookups that resolve the context from AkSDK on every call and turn missing
 * values into empty strings. Lookups that can fail — IMEI, Wi-Fi info and package info — catch any
 * exception and fall back to an empty string. getAndroidId has no such guard. getAppDkmDeviceId is
 * the only method that writes: on first use it stores a generated id through
 * SharedPreferencesUtil.
 */
package cc.sylerel.openapi.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.sylerel.openapi.AkSDK;

import java.util.UUID;

/**
 * 设备信息，设备给不出的值返回空字符串
 */
public class DeviceUtil {

    private static Context context() {
        return AkSDK.getInstance().getApplication();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(manager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备唯一标识：有IMEI用IMEI，否则用ANDROID_ID
     */
    public static String getOneDeviceId() {
        String imei = getImei();
        // For example, when no IMEI is readable getImei gives an empty string, so ANDROID_ID is
        // returned instead.
        return imei.isEmpty() ? getAndroidId() : imei;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return emptyIfNull(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceName() {
        return emptyIfNull(Build.MODEL);
    }

    @SuppressLint("HardwareIds")
    public static String getMac() {
        WifiInfo info = wifiInfo();
        // A null WifiInfo, from a failed lookup, and a null MAC both come back as an empty string.
        return info == null ? "" : emptyIfNull(info.getMacAddress());
    }

    public static String getWifiId() {
        WifiInfo info = wifiInfo();
        return info == null ? "" : emptyIfNull(info.getSSID());
    }

    public static String getVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is an int and is returned as its decimal text.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : emptyIfNull(info.versionName);
    }

    /**
     * 本次安装的设备id，首次生成后保存，游客登录用它识别设备
     */
    public static String getAppDkmDeviceId() {
        String id = SharedPreferencesUtil.getString(context(), "dkm_device_id");
        // getString defaults to an empty string for a missing key, so this test is true only until
        // an id has been stored.
        if (id.isEmpty()) {
            // The id is a random UUID with its dashes removed, 32 hex characters, and it is reused
            // until the app's preferences are cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.putValue(context(), "dkm_device_id", id);
        }
        return id;
    }

    /**
     * Returns null on any failure; each caller turns that into an empty string.
     */
    private static WifiInfo wifiInfo() {
        try {
            WifiManager manager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
