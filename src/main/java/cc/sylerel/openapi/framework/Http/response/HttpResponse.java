/*
 * Pairs a parsed result with the HTTP status code it came from. It also declares the Listener
 * callbacks that a Request dispatches.
 */
package cc.sylerel.openapi.framework.Http.response;

import java.io.IOException;

/**
 * http请求结果
 */
public class HttpResponse<T> {
    /**返回主体*/
    private T mResult;
    /**状态码*/
    private int mResponseCode;

    public HttpResponse(int responseCode,T result) {
        mResult = result;
        mResponseCode=responseCode;
    }

    /**
     * 获取http请求状态码
     * @return
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * 获取返回主体
     * @return
     */
    public T getResult() {
        return mResult;
    }

    /**
     * 判断请求是否成功
     * @return
     */
    public boolean isSuccess(){
        // Checks the 2xx range inclusively: 200 and 299 give true, while 199 and 300 give false.
        // NetworkThread builds an HttpResponse only for codes in this same range.
        return mResponseCode>=200&&mResponseCode<300;
    }

    /**
     * http请求结果回调
     * @param <T>
     */
    public interface Listener<T> {
        /**
         * 请求开始
         */
        void onStart();

        /**
         * 请求结束
         */
        void onFinish();

        /**
         * 请求返回
         * @param result
         */
        void onResponse(T result);

        /**
         * 请求错误
         * @param e
         */
        void onError(IOException e);
    }
}
