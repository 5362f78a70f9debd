/*
 * Holds the raw status code and body bytes that NetworkThread passes to a request's
 * parseNetworkResponse, before any decoding.
 */
package cc.sylerel.openapi.framework.Http.response;

/**
 * 未处理的http请求结果
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
