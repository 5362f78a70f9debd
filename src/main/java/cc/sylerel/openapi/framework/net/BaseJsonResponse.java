/*
 * Turns the raw JSON listener into a success/fail pair. A reply whose state is 1 goes to
 * onSuccess, and every other reply goes to onFail with its message field. An IOException shows a
 * network-error toast on the current activity; subclasses can override onError.
 */
package cc.sylerel.openapi.framework.net;

import android.content.Context;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import java.io.IOException;

import org.json.JSONObject;

public abstract class BaseJsonResponse implements HttpResponse.Listener<JSONObject> {


    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(JSONObject response) {

        //只记录状态，响应中可能含有token
        AKLogUtil.e("onResponse==>" + response.optInt("state"));
        // optInt gives 0 for a missing or non-numeric state, so such replies count as failures.
        if (response.optInt("state") == 1) {
            onSuccess(response);

        } else {
            onFail(response, response.optString("message"));

        }

    }

    @Override
    public void onError(IOException e) {
        Context context = AkSDK.getInstance().getActivity();
        ToastUtil.show(context, ResourcesUtil.getStringId(context, "network_error_msg"));
    }

    @Override
    public void onFinish() {

    }

    public abstract void onSuccess(JSONObject response);

    public abstract void onFail(JSONObject jsonObject, String message);

}
