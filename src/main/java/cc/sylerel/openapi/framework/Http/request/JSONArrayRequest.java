/*
 * A request whose response body is decoded to text by convertString and then parsed as an org.json
 * JSONArray.
 */
package cc.sylerel.openapi.framework.Http.request;

import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * json数组类型
 */
public class JSONArrayRequest extends Request<JSONArray> {

    public JSONArrayRequest(String url) {
        super(url);
    }

    public JSONArrayRequest(String url, int method) {
        super(url, method);
    }

    @Override
    public HttpResponse<JSONArray> parseNetworkResponse(NetworkResponse response) {
        String data = convertString(response.data);
        try {
            return new HttpResponse<>(response.statusCode, new JSONArray(data));
        } catch (JSONException e) {
            // The JSONException is wrapped unchecked. NetworkThread turns this RuntimeException
            // back into an IOException, so malformed JSON, or an object body where an array is
            // expected, reaches onError.
            throw new RuntimeException(e);
        }
    }
}
