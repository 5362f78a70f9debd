/*
 * Sends every request through one queue of at most ten waiting items to three NetworkThread
 * workers. The static block starts the workers the first time the class is used, and all of them
 * take from the same queue.
 */
package cc.sylerel.openapi.framework.Http;

import cc.sylerel.openapi.framework.Http.request.Request;
import cc.sylerel.openapi.framework.Http.work.NetworkThread;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * http请求具体实现
 */
public class HttpImpl {
    private final static int QUEUE_SIZE = 10;
    private final static int THREAD_POOL_SIZE = 3;
    /**
     * offer on this bounded queue returns false instead of blocking, so execute never makes the
     * caller wait.
     */
    private final static LinkedBlockingQueue<Request<?>> blockingQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);

    static {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            NetworkThread networkThread = new NetworkThread(blockingQueue);
            networkThread.start();
        }
    }

    public static void execute(Request<?> request) {
        // onStart runs on the caller's thread before the request is queued. A rejected request
        // therefore still gets onStart, then onError, then onFinish, all on that thread.
        request.sendStart();
        // With ten requests already waiting, this one ends at once through onError and onFinish.
        if (!blockingQueue.offer(request)) {
            request.sendError(new IOException("请求队列已满"));
            request.sendFinish();
        }
    }
}
