/*
 * Drives the HTTP layer against the test base's local server: the fluent Http builder for POST and
 * GET, signed query URLs, plain string and JSON array requests, network and parse errors, and a
 * full worker queue. Each request reports to an Answers listener, whose call list gives the order
 * start, then one of success, fail or error, then finish. Its thread list shows where the answer
 * arrived. Answers come asynchronously, so each check polls with await until "finish" is recorded;
 * only onStart is already seen when the call returns.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cc.sylerel.openapi.framework.Http.request.JSONArrayRequest;
import cc.sylerel.openapi.framework.Http.request.JSONObjectRequest;
import cc.sylerel.openapi.framework.Http.request.Request;
import cc.sylerel.openapi.framework.Http.request.StringRequest;
import cc.sylerel.openapi.framework.Http.response.HttpResponse;
import cc.sylerel.openapi.framework.Http.response.NetworkResponse;
import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.net.BaseJsonResponse;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

public class HttpLayerTest extends SdkTestBase {

    /** Records each answer and the thread it came on. */
    private static class Answers extends BaseJsonResponse {
        /**
         * Callback names in arrival order; onFail appends the message so the server's text can be
         * compared exactly.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only success, fail and error record a thread, so threads.get(0) is the thread of the
         * single answer.
         */
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(JSONObject response) {
            calls.add("success");
            threads.add(Thread.currentThread());
        }

        @Override
        public void onFail(JSONObject response, String message) {
            calls.add("fail " + message);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onError(IOException e) {
            calls.add("error");
            threads.add(Thread.currentThread());
            // Keeps the base onError behaviour as well; the toast test relies on the network error
            // toast appearing after an error.
            super.onError(e);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Test
    public void postAndGetCarryThePublicParamsAndASignTheServerTakes() {
        startGame();
        Answers post = new Answers();
        Http.url(HttpContract.SDK_INIT_URL).param("install", "1 of 2").post(post);
        // onStart has run inside post() itself, so "start" is recorded before any waiting.
        assertEquals("start", post.calls.get(0));
        await("post answer", () -> post.calls.contains("finish"));
        // the sign passed (else 签名错误), and the answer came on the main thread
        assertEquals(List.of("start", "success", "finish"), post.calls);
        assertSame(Thread.currentThread(), post.threads.get(0));
        // Requests are looked up by the server's method name; game_id, game_pkg, partner_id,
        // ad_code, sdk_ver and device were not set by the caller, so the layer added them from
        // config.
        Map<String, String> sent = server.lastRequest("user.init");
        assertEquals("1 of 2", sent.get("install"));
        assertEquals("1001", sent.get("game_id"));
        assertEquals("dkmtest_portrait", sent.get("game_pkg"));
        assertEquals("1", sent.get("partner_id"));
        assertEquals("1001001", sent.get("ad_code"));
        assertEquals("2.0.0.0", sent.get("sdk_ver"));
        assertEquals("1", sent.get("device"));
        // Recomputes the sign over the received params with the same key; equality shows the layer
        // signed exactly what it sent, the added public params included.
        assertEquals(SdkServer.sign(sent, AkSDKConfig.KEY), sent.get("sign"));

        Answers get = new Answers();
        // The plus sign and the space must survive GET query encoding; a plus decoded as a space
        // would make the server look up a different name.
        Http.url(HttpContract.SDK_GET_PHONE_BY_NAME_URL).param("username", "nobody+one two").get(get);
        await("get answer", () -> get.calls.contains("finish"));
        // The server's message for an unknown account reaches onFail as its message argument, and
        // there is no error callback.
        assertEquals(List.of("start", "fail 账号不存在", "finish"), get.calls);
        assertEquals("nobody+one two", server.lastRequest("user.getBindPhoneByUserName").get("username"));

        // buildUrl signs and returns the GET URL without sending it; SDK_PAY_URL already carries a
        // query, so params follow an '&' rather than a second '?'.
        String url = Http.url(HttpContract.SDK_PAY_URL).param("order_id", "DK1").buildUrl();
        assertTrue(url, url.startsWith(HttpContract.SDK_PAY_URL + "&"));
        Map<String, String> query = new LinkedHashMap<>();
        // Splits the query after the first '?' into decoded pairs, e.g. "order_id=DK1&sign=ab"
        // gives order_id→DK1 and sign→ab, so the sign can be checked on the raw values.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
        }
        assertEquals("DK1", query.get("order_id"));
        assertEquals(SdkServer.sign(query, AkSDKConfig.KEY), query.get("sign"));
    }

    @Test
    public void aNetworkErrorShowsTheNetworkErrorToast() {
        startGame();
        Answers notFound = new Answers();
        // A path the server does not know ends in onError, not onFail, and the answer still
        // arrives on the test's thread.
        Http.url(server.baseUrl() + "nowhere?x=1").post(notFound);
        await("404", () -> notFound.calls.contains("finish"));
        assertEquals(List.of("start", "error", "finish"), notFound.calls);
        assertSame(Thread.currentThread(), notFound.threads.get(0));
        awaitToast("网络异常，请检查网络后重试");

        // Clears the toast record so the second awaitToast cannot pass on the first toast.
        ShadowToast.reset();
        // With the server stopped the connection is refused; that I/O failure must take the same
        // error path and show the same toast.
        server.stop();
        Answers down = new Answers();
        Http.url(HttpContract.SDK_INIT_URL).post(down);
        await("refused", () -> down.calls.contains("finish"));
        assertEquals(List.of("start", "error", "finish"), down.calls);
        awaitToast("网络异常，请检查网络后重试");
    }

    @Test
    public void stringAndJsonArrayRequestsParseTheirBodies() throws Exception {
        startGame();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", "1001");
        params.put("user_id", "42 43");
        // The sign is computed before it is put into the map, so it covers game_id and user_id
        // only, in insertion order.
        params.put("sign", SdkServer.sign(params, AkSDKConfig.KEY));
        StringRequest page = new StringRequest(HttpContract.SDK_SERVICE_URL);
        for (Map.Entry<String, String> e : params.entrySet()) {
            page.param(e.getKey(), e.getValue());
        }
        List<String> bodies = new ArrayList<>();
        page.response(new HttpResponse.Listener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                bodies.add("finish");
            }

            @Override
            public void onResponse(String result) {
                bodies.add(result);
            }

            @Override
            public void onError(IOException e) {
                bodies.add("error " + e.getMessage());
            }
        }).execute();
        await("page", () -> bodies.contains("finish"));
        // The page must contain the user id with its space intact, so the form encoding of "42 43"
        // round-trips through StringRequest.
        assertTrue(bodies.get(0), bodies.get(0).contains("<p>user: 42 43</p>"));

        // parseNetworkResponse is called on a hand-built 200 response, so no network is used; the
        // UTF-8 bytes must parse as a JSON array.
        HttpResponse<JSONArray> array = new JSONArrayRequest(HttpContract.SDK_PAY_CHECK_URL)
                .parseNetworkResponse(new NetworkResponse(200, "[{\"status\":1}]".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, array.getResult().getJSONObject(0).getInt("status"));
    }

    @Test
    public void aBodyThatIsNotJsonEndsInAnErrorAndAPostWithoutParamsStaysAPost() throws Exception {
        startGame();
        // Every later answer from the server is this HTML body, so JSON parsing fails.
        answerAllWith("<html>busy</html>");
        Answers page = new Answers();
        Http.url(HttpContract.SDK_INIT_URL).post(page);
        await("non-JSON answer", () -> page.calls.contains("finish"));
        // A body that does not parse as JSON goes to onError, not onFail, and finish still
        // follows.
        assertEquals(List.of("start", "error", "finish"), page.calls);

        Answers bare = new Answers();
        // A POST with no params at all, sent straight to the base URL.
        new JSONObjectRequest(server.baseUrl(), Request.Method.POST).response(bare).execute();
        await("bare post", () -> bare.calls.contains("finish"));
        // methods holds the HTTP method of each request the server got: both the builder post and
        // the bare request must arrive as POST, so an empty body must not turn a request into a
        // GET.
        assertEquals(List.of("POST", "POST"), methods);
    }

    @Test
    public void aRequestThatFindsTheQueueFullEndsAtOnceWithAnError() throws Exception {
        startGame();
        List<Answers> all = new ArrayList<>();
        // Port 0 picks a free port; the socket is bound but never accepts, so requests to it hang
        // without an answer.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // three workers wait on a server that never answers, and ten requests fill the queue
            Answers answers;
            // Each pass adds one request; while the queue has room, execute returns with only
            // "start" recorded. The loop stops at the first request whose listener already holds
            // more, or after 50 tries.
            do {
                answers = new Answers();
                all.add(answers);
                new JSONObjectRequest("http://127.0.0.1:" + silent.getLocalPort() + "/", Request.Method.POST)
                        .response(answers).execute();
            } while (answers.calls.size() == 1 && all.size() < 50);
            // The rejected request ended synchronously with error and finish, without waiting on
            // the server.
            assertEquals(List.of("start", "error", "finish"), answers.calls);
        }
        // After try-with-resources closes the silent socket, every earlier request that hung must
        // also reach finish.
        await("queued requests", () -> all.stream().allMatch(answers -> answers.calls.contains("finish")));
    }
}
