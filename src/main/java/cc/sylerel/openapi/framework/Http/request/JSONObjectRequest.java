/*
 * A request whose response body is decoded to text by convertString and then parsed as an org.json
 * JSONObject.
 */
package cc.sylerel.openapi.framework.Http.request;

import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json对象类型
 */
public class JSONObjectRequest extends Request<JSONObject> {

    public JSONObjectRequest(String url) {
        super(url);
    }

    public JSONObjectRequest(String url, int method) {
        super(url, method);
    }

    @Override
    public HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String data = convertString(response.data);
        try {
            return new HttpResponse<>(response.statusCode, new JSONObject(data));
        } catch (JSONException e) {
            // The JSONException is wrapped unchecked. NetworkThread turns this RuntimeException
            // back into an IOException, so malformed JSON, or an array body where an object is
            // expected, reaches onError.
            throw new RuntimeException(e);
        }
    }
}
