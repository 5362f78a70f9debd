/*
 * A worker that drains a shared queue of Request objects and performs each one as a blocking
 * HttpURLConnection call. execute opens the connection, copies the headers, sets the method and
 * writes any POST body, then reads the status. A 2xx body is read fully into memory, parsed by the
 * request and delivered; other codes and any IOException become errors. Results, errors and the
 * finish callback are each wrapped in a Runnable handed to ThreadUtil.runOnUiThread, so listener
 * code does not run on this thread.
 */
package cc.sylerel.openapi.framework.Http.work;

import cc.sylerel.openapi.framework.Http.request.Request;
import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;
import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * 网络请求实现
 */
public class NetworkThread extends Thread {
    /**
     * Both limits are in milliseconds: 10 s to connect, and 10 s without data while reading. A
     * timeout throws an IOException, which ends up in onError.
     */
    private final static int CONNECT_TIME_OUT = 10 * 1000;
    private final static int READ_TIME_OUT = 10 * 1000;
    /**
     * Shared with the other workers. BlockingQueue.take lets several threads consume from it
     * without extra locking.
     */
    public BlockingQueue<Request<?>> mQueue;
    /**
     * Checked only after take is interrupted, so an interrupt without quit simply resumes waiting.
     */
    private boolean mQuit;

    public NetworkThread(BlockingQueue<Request<?>> queue) {
        mQueue = queue;
    }

    public void quit() {
        mQuit = true;
        // interrupt wakes a thread that is blocked in take, so that run can see mQuit; the loop
        // checks the flag only there.
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a request is queued. Each request is handled fully before the
                // next is taken, so each worker runs one connection at a time.
                execute(mQueue.take());
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
            }
        }
    }

    private void execute(final Request<?> request) {

        try {
            AKLogUtil.e(request.toString());
            // getRequestUrl already includes any GET parameters. A malformed string throws
            // MalformedURLException, which is an IOException and so reaches onError.
            URL url = new URL(request.getRequestUrl());
            HttpURLConnection httpURLConnection = openConnection(url);
            // Headers are set before sendData because opening the output stream connects, and
            // request properties cannot be set after connecting.
            handleHeads(httpURLConnection, request.getHeads());
            sendData(httpURLConnection, request);
            //获取返回码
            int responseCode = httpURLConnection.getResponseCode();
            // getResponseCode returns -1 when no status code can be read from the reply.
            if (responseCode == -1) {
                throw new IOException("连接失败：" + request.getRequestUrl());
            } else if (responseCode >= 200 && responseCode <= 299) {
                // 读取返回主体
                final NetworkResponse networkResponse = new NetworkResponse(responseCode, readData(httpURLConnection));
                //解析请求结果; a body the request cannot parse is reported like an I/O failure
                final HttpResponse<?> response;
                try {
                    response = request.parseNetworkResponse(networkResponse);
                } catch (RuntimeException e) {
                    throw new IOException(e);
                }
                //分发返回主体
                sendSuccess(response, request);
            } else {
                // Any code outside 200–299 ends here, so the body of such a reply is never read.
                throw new IOException("网络异常,状态码：" + responseCode);
            }
        } catch (IOException e) {
            // Catches transport failures as well as the status and parse errors thrown above, then
            // posts one onError. The finally block then posts onFinish whether the request
            // succeeded or failed.
            e.printStackTrace();
            //分发异常
            sendError(e, request);
        } finally {
            //分发结束
            sendFinish(request);
        }
    }

    /**
     * 结合ui线程，分发返回主体
     *
     * @param response
     * @param request
     */
    private void sendSuccess(final HttpResponse response, final Request request) {
        // onResponse receives only getResult; the status code stays behind in the HttpResponse.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendResponse(response.getResult());
            }
        });
    }

    /**
     * 结合ui线程，分发异常
     *
     * @param ioe
     * @param request
     */
    private void sendError(final IOException ioe, final Request<?> request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendError(ioe);
            }
        });
    }

    /**
     * 结合ui线程，分发结束
     *
     * @param request
     */
    private void sendFinish(final Request<?> request) {
        // Handed to runOnUiThread after the success or error runnable for the same request.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendFinish();
            }
        });
    }

    /**
     * 读取数据
     *
     * @param httpURLConnection
     * @return
     * @throws IOException
     */
    private byte[] readData(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // Reads the whole body into memory in 1024-byte chunks until read returns -1. An empty
            // body gives a zero-length array, which the JSON requests fail to parse and
            // StringRequest turns into "".
            inputStream = httpURLConnection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            // Closing in finally releases the connection's stream even when reading throws.
            if (inputStream != null) {
                inputStream.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }

    /**
     * 发送数据
     *
     * @param httpURLConnection
     * @param request
     * @throws IOException
     */
    private void sendData(HttpURLConnection httpURLConnection, Request<?> request) throws IOException {
        switch (request.getRequestMethod()) {
            case Request.Method.GET:
                //无需发送数据
                httpURLConnection.setRequestMethod("GET");
                break;
            case Request.Method.POST:
                //如果提供了请求主体就发送
                byte[] requestBody = request.getRequestBody();
                httpURLConnection.setRequestMethod("POST");
                if (requestBody != null) {
                    // This Content-Type matches getRequestBody's URLEncoder key=value& encoding in
                    // UTF-8. setDoOutput must be true before getOutputStream, and the body must be
                    // written before getResponseCode sends the request.
                    httpURLConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    httpURLConnection.setDoOutput(true);
                    DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    outputStream.write(requestBody);
                    outputStream.close();
                }
                // A method value other than GET or POST matches no case. The connection then keeps
                // HttpURLConnection's default method, GET, and no body is sent.
                break;
        }
    }

    /**
     * 设置请求头
     *
     * @param httpURLConnection
     * @param heads
     */
    private void handleHeads(HttpURLConnection httpURLConnection, Map<String, String> heads) {
        Set<String> keySets = heads.keySet();
        for (String key : keySets) {
            // Each map key appears once, so each header is added once, with its map value.
            httpURLConnection.addRequestProperty(key, heads.get(key));
        }
    }

    /**
     * 打开连接
     *
     * @param url
     * @return
     * @throws IOException
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        // openConnection does not connect yet, so the settings below and the headers and method
        // set later still take effect.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(CONNECT_TIME_OUT);
        httpURLConnection.setReadTimeout(READ_TIME_OUT);
        // Keeps responses out of any installed response cache, so every request goes to the
        // network.
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }
}
