/*
 * A request whose result is the response body decoded by convertString, which is UTF-8 unless a
 * subclass overrides it.
 */
package cc.sylerel.openapi.framework.Http.request;

import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;

/**
 * string类型
 */
public class StringRequest extends Request<String> {

    public StringRequest(String url) {
        super(url);
    }

    public StringRequest(String url,int method) {
        super(url, method);
    }

    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        // Invalid UTF-8 sequences become replacement characters, so this never fails on bad bytes.
        return new HttpResponse<>(response.statusCode, convertString(response.data));
    }

}
