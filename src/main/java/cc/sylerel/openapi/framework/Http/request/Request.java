/*
 * Describes one HTTP call and carries its callbacks. Callers chain param, head and response onto a
 * subclass instance, then execute hands it to HttpImpl's shared queue. A worker thread later reads
 * getRequestUrl, getHeads, getRequestMethod and getRequestBody to build the connection. It calls
 * the subclass's parseNetworkResponse on a 2xx body, and it uses sendResponse, sendError and
 * sendFinish to reach the listener. For GET the parameters go into the query string; for POST they
 * go into a form-encoded body.
 */
package cc.sylerel.openapi.framework.Http.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import cc.sylerel.openapi.framework.Http.HttpImpl;
import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;
import cc.sylerel.openapi.framework.util.AKLogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * http请求基类
 */
public abstract class Request<T> {
    /**
     * The charset used by URLEncoder and for the final byte conversion of the POST body.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * 请求地址
     */
    private String mUrl;
    /**
     * 请求方法
     */
    private int mRequestMethod;
    /**
     * 请求参数列表
     */
    private LinkedList mParams;
    /**
     * 请求头
     */
    private Map<String, String> mHeads;
    /**
     * Receives all four callbacks. Each send method checks it for null first, so a request with no
     * listener still runs and nothing is called back.
     */
    private HttpResponse.Listener<T> mResponseListener;

    public Request(String url) {
        // Method.GET, so any parameters end up in the query string.
        this(url, Method.GET);
    }

    public Request(String url, int method) {
        mUrl = url;
        mRequestMethod = method;
        // Parameters keep insertion order and allow repeated keys. In mHeads, by contrast, a
        // second head call with the same key replaces the first.
        mParams = new LinkedList();
        mHeads = new HashMap<>();
    }

    public String getUrl() {
        return mUrl;
    }


    public int getRequestMethod() {
        return mRequestMethod;
    }

    /**
     * 获取请求主体
     *
     * @return
     */
    public byte[] getRequestBody() {
        // With no parameters this returns null, and sendData then sets no Content-Type and writes
        // nothing.
        if (mParams.isEmpty()) {
            return null;
        } else {
            try {
                // Each pair is written as key=value& with form encoding, where a space becomes
                // '+'. For example, a=1 and b=x y give "a=1&b=x+y&", with the trailing '&' kept.
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<Node> iterator = mParams.iterator();
                while (iterator.hasNext()) {
                    Node next = iterator.next();
                    stringBuilder.append(URLEncoder.encode(next.key, DEFAULT_PARAMS_ENCODING));
                    stringBuilder.append('=');
                    stringBuilder.append(URLEncoder.encode(next.value, DEFAULT_PARAMS_ENCODING));
                    stringBuilder.append('&');

                }
                String result = stringBuilder.toString();
                AKLogUtil.e("RequestBody==>" + result);
                return result.getBytes(DEFAULT_PARAMS_ENCODING);
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset every Java platform must support, so this branch only rewraps
                // the checked exception.
                throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
            }
        }
    }

    public String getRequestUrl() {
        // POST keeps the bare URL because getRequestBody carries its parameters. Any non-POST
        // method value with parameters gets them appended by buildUrl.
        if (mParams.isEmpty() || mRequestMethod == Method.POST) {
            return mUrl;
        } else {
            return buildUrl();
        }
    }

    /**
     * 添加参数
     *
     * @param key   属性key
     * @param value 属性value
     * @return this
     */
    public Request<T> param(String key, String value) {
        // Rejecting null here makes the failure surface on the caller's thread, not later during
        // encoding on a worker thread.
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        // Appends at the tail, so parameters are encoded in the order they were added.
        mParams.add(new Node(key, value));
        return this;
    }

    /**
     * 添加请求头
     *
     * @param key   key
     * @param value value
     * @return
     */
    public Request<T> head(String key, String value) {
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        mHeads.put(key, value);
        return this;
    }

    /**
     * 获取请求头
     *
     * @return
     */
    public Map<String, String> getHeads() {
        // Returns the live map, not a copy. NetworkThread iterates over it to set the connection's
        // request properties.
        return mHeads;
    }

    /**
     * 自定义返回字符编码形式时，重写此方法
     *
     * @param data
     * @return
     */
    public String convertString(byte[] data) {
        try {
            // Each subclass's parseNetworkResponse calls this on the raw body bytes before doing
            // any further parsing.
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8", e);
        }
    }

    /**
     * 返回结果listener
     *
     * @param listener
     * @return
     */
    public Request<T> response(HttpResponse.Listener<T> listener) {
        // Only one listener is held; a second call replaces the first.
        mResponseListener = listener;
        return this;
    }

    /**
     * 分发请求开始事件
     */
    public void sendStart() {
        if (mResponseListener != null) {
            // Runs on the thread that calls execute. The other three callbacks come from
            // NetworkThread, which hands them to ThreadUtil.runOnUiThread.
            mResponseListener.onStart();
        }
    }

    /**
     * 分发返回主体
     *
     * @param data
     */
    public void sendResponse(T data) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(data);
        }
    }

    /**
     * 分发错误
     *
     * @param ioe
     */
    public void sendError(IOException ioe) {
        if (mResponseListener != null) {
            mResponseListener.onError(ioe);
        }
    }

    /**
     * 分发请求结束事件
     */
    public void sendFinish() {
        if (mResponseListener != null) {
            mResponseListener.onFinish();
        }
    }

    /**
     * 构建请求地址包含请求参数
     *
     * @return
     */
    public String buildUrl() {
        // Keys and values are percent-encoded (a space as %20), and a url that already has a query
        // goes on with '&'; e.g. url plus a=1 gives "url?a=1&", "url?m=x" gives "url?m=x&a=1&".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mUrl).append(mUrl.contains("?") ? "&" : "?");
        if (!mParams.isEmpty()) {
            Iterator<Node> iterator = mParams.iterator();
            while (iterator.hasNext()) {
                Node next = iterator.next();
                stringBuilder.append(Uri.encode(next.key)).append("=").append(Uri.encode(next.value)).append("&");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 发送请求
     */
    public void execute() {
        // Only queues the request; the connection itself is made on one of HttpImpl's worker
        // threads.
        HttpImpl.execute(this);
    }

    @Override
    public String toString() {
        String reqMethodTag = "";
        switch (mRequestMethod) {
            case Method.GET:
                reqMethodTag = "GET";
                break;
            case Method.POST:
                reqMethodTag = "POST";
                break;
        }
        // Uses buildUrl for either method, so a POST is logged with its body parameters shown in
        // query-string form. An unknown method value gives an empty tag.
        return reqMethodTag + "==>" + buildUrl();
    }

    /**
     * 解析网络请求，匹配返回值
     *
     * @param response
     * @return
     */
    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Plain int constants. sendData handles only these two values, and toString tags any other
     * value with an empty string.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * A minimal singly linked list of Node objects. add walks from head to the tail each time, so
     * adding n parameters costs O(n²) steps in total. It has no removal.
     */
    private static class LinkedList implements Iterable<Node> {
        public Node head;

        public void add(Node node) {
            if (head == null) {
                head = node;
            } else {
                Node temp = head;
                while (temp.next != null) {
                    temp = temp.next;
                }
                temp.next = node;
            }
        }

        public boolean isEmpty() {
            return head == null;
        }

        @NonNull
        @Override
        public Iterator<Node> iterator() {
            // Each new iterator starts at the current head and follows the next links.
            return new Iterator<Node>() {
                Node temp = head;

                @Override
                public boolean hasNext() {
                    return temp != null;
                }

                @Override
                public Node next() {
                    Node node = temp;
                    temp = temp.next;
                    return node;
                }
            };
        }
    }

    /**
     * One parameter pair plus the link to the following pair; next is set only by LinkedList.add.
     */
    private static class Node {
        String key;
        String value;
        Node next;

        public Node(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
