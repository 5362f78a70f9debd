/*
 * Builds one signed request per instance. url() starts a chain and param() adds caller values to a
 * sorted map. post, get and buildUrl first add the shared device and config fields and a sign,
 * then send or print every non-null value. Sorting makes the signature string and the sent order
 * both follow key order.
 */
package cc.sylerel.openapi.framework.net;

import android.net.Uri;
import android.os.Build;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.Http.request.JSONObjectRequest;
import cc.sylerel.openapi.framework.Http.request.Request;
import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.config.AkSDKConfigContract;
import cc.sylerel.openapi.framework.util.DeviceUtil;
import cc.sylerel.openapi.framework.util.MD5Util;
import cc.sylerel.openapi.framework.util.NetWorkUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class Http {

    /**
     * Because a later put replaces an earlier one, public fields set in makePublicParams override
     * any caller param of the same name.
     */
    private Map<String, String> paramMap = new TreeMap<>();
    private String mUrl;

    private Http(String url) {
        this.mUrl = url;
    }

    public static Http url(String url) {
        return new Http(url);
    }


    public Http param(String key, String value) {
        paramMap.put(key, value);
        return this;
    }

    public Http param(Map<String, String> params) {
        // A null map is ignored, leaving only the public fields.
        if (params != null)
            paramMap.putAll(params);
        return this;
    }


    public String buildUrl() {
        makePublicParams();
        StringBuilder builder = new StringBuilder();
        // Values are URL-encoded here, while createSign signs the raw values.
        builder.append(mUrl).append("&");
        Set<String> keySets = paramMap.keySet();
        for (String key : keySets) {
            String value = paramMap.get(key);
            // Null values are left out here, as in createSign and post, so the URL and the
            // signature cover the same keys.
            if (value != null) {
                builder.append(key).append("=").append(Uri.encode(value)).append("&");
            }
        }
        return builder.toString();
    }


    public void post(HttpResponse.Listener<JSONObject> listener) {
        makePublicParams();
        JSONObjectRequest jsonObjectRequest = new JSONObjectRequest(mUrl, Request.Method.POST);
        Set<String> keySets = paramMap.keySet();
        for (String key : keySets) {
            String value = paramMap.get(key);
            if (value != null) {
                jsonObjectRequest.param(key, value);
            }
        }
        jsonObjectRequest.response(listener).execute();
    }


    public void get(HttpResponse.Listener<JSONObject> listener) {
        makePublicParams();
        JSONObjectRequest jsonObjectRequest = new JSONObjectRequest(mUrl);
        Set<String> keySets = paramMap.keySet();
        for (String key : keySets) {
            String value = paramMap.get(key);
            if (value != null) {
                jsonObjectRequest.param(key, value);
            }
        }

        jsonObjectRequest.response(listener).execute();

    }


    private void makePublicParams() {
        paramMap.put("game_id", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_GAME_ID_NAME));
        paramMap.put("game_pkg", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_GAME_PKG_NAME));
        paramMap.put("partner_id", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_PARTNER_ID_NAME));
        paramMap.put("ad_code", AkSDKConfig.readSdkConfig(AkSDKConfigContract.SDK_CHANNEL_ID_NAME));
        paramMap.put("uuid", DeviceUtil.getImei());
        paramMap.put("onekey", DeviceUtil.getOneDeviceId());
        paramMap.put("and_id", DeviceUtil.getAndroidId());
        paramMap.put("dname", DeviceUtil.getDeviceName());
        paramMap.put("mac", DeviceUtil.getMac());

        paramMap.put("net_type", NetWorkUtil.getNetWork(AkSDK.getInstance().getApplication()));
        paramMap.put("os_ver", Build.VERSION.RELEASE);
        // sdk_ver is fixed in code, while frame_ver, plugin_ver and third_ver come from config
        // with these defaults.
        paramMap.put("sdk_ver", "2.0.0.0");
        paramMap.put("game_ver", DeviceUtil.getVersionCode());
        paramMap.put("device", "1");
        paramMap.put("frame_ver", AkSDKConfig.readSdkConfig("frame_version", "2.0.0.0"));
        paramMap.put("plugin_ver", AkSDKConfig.readSdkConfig("plugin_version", "0"));
        paramMap.put("third_ver", AkSDKConfig.readSdkConfig("third_version", "0"));
        // time changes on every call, so the same params give a different sign each time.
        paramMap.put("time", System.currentTimeMillis() + "");
        paramMap.put("netserver", DeviceUtil.getWifiId());

        paramMap.put("service_flag", AkSDKConfig.readSdkConfig("AK_SERVICE_FLAG"));


        // createSign runs before sign is put, so on a fresh instance the signature covers every
        // other field.
        paramMap.put("sign", createSign());
    }


    //按key排序拼接参数，加上密钥后取MD5
    private String createSign() {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = paramMap.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                builder.append(key).append("=").append(value).append("&");
            }

        }
        // Example: for {a=1, b=2} the builder holds "a=1&b=2&", the substring drops the final "&",
        // and KEY is appended before hashing. The builder is never empty here because time and
        // device are always set.
        String allParam = builder.substring(0, builder.length() - 1) + AkSDKConfig.KEY;

        // The MD5 hex is lower-cased so the sent sign has one fixed case.
        return MD5Util.md5(allParam).toLowerCase();
    }


}
