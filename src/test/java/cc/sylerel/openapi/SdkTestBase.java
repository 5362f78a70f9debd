/*
 * Base for the SDK tests: a local SdkServer on port 18080 before each test, and a reset of the
 * SDK's process state after it. startGame builds the Activity, sets the result callback and
 * forwards onCreate; initGame adds init and waits for result code 1. The await helpers let worker
 * threads finish while the main looper runs. Dialog helpers find views by resource name.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.proxy.extra.ExtraImpl;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.push.PushImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.DKM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays the game: an Activity that calls AkSDK, the server stand-in on the configured port, and
 * taps on the SDK's screens. Robolectric keeps static state between tests, so the SDK's process
 * singletons are put back to their first state after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected Activity activity;
    /**
     * Parallel lists: the same index in codes and results comes from one result callback.
     */
    protected final List<Integer> codes = new ArrayList<>();
    protected final List<JSONObject> results = new ArrayList<>();
    /** The methods of the requests that answerAllWith took. */
    protected final List<String> methods = new ArrayList<>();
    /**
     * Replaces the SdkServer on the same port after answerAllWith, and is stopped after the test.
     */
    private HttpServer fixed;

    @Before
    public void startServer() throws Exception {
        server = new SdkServer(SdkServer.DEFAULT_KEY);
        // The SDK's requests go to this port, so the server must be started before any SDK call.
        server.start(18080);
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        // Each singleton object is kept but gets every instance field from a new object made by
        // its private no-arg constructor. Any code still holding the old reference then sees
        // first-state values. Static fields are left as they are.
        for (Object singleton : new Object[]{AkSDK.getInstance(), PluginProxyImpl.getInstance(), StatisticsImpl.getInstance(),
                PushImpl.getInstance(), ExtraImpl.getInstance(), DbHelper.getInstance()}) {
            Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : singleton.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(singleton, field.get(fresh));
                }
            }
        }
        // These classes keep their state in static fields, which are reset by clearStatics.
        clearStatics(DKM.class, com.quanenex.sdk.callback.CallbackManager.class,
                cc.sylerel.openapi.framework.callback.CallbackManager.class,
                com.quanenex.sdk.ui.dialog.pay.DkmPayDialog.class);
        // Clears the saved config map, so a value such as SDK_PUSH_PLUGIN does not reach the next
        // test.
        Field map = AkSDKConfig.class.getDeclaredField("SDK_BUFFER_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    /**
     * Sets each non-final static field to false if it is a boolean and null otherwise. Only
     * classes whose non-final static primitives are all booleans can be passed, since null cannot
     * be set on another primitive.
     */
    private static void clearStatics(Class<?>... classes) throws Exception {
        for (Class<?> cls : classes) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    /** Stops the stand-in and answers every request on its port with this body, status 200. */
    protected void answerAllWith(String body) throws IOException {
        server.stop();
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.port()), 0);
        fixed.createContext("/", ex -> {
            methods.add(ex.getRequestMethod());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixed.start();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The game's Activity: result callback set, onCreate forwarded, permissions granted. */
    protected Activity startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().setResultCallback((code, data) -> {
            codes.add(code);
            results.add(data);
        });
        AkSDK.getInstance().onCreate(null, activity);
        // With both permissions held, the SDK's permission request calls back at once rather than
        // showing a dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return activity;
    }

    /** startGame, then init until result code 1. */
    protected Activity initGame() {
        startGame();
        AkSDK.getInstance().init(activity);
        awaitCode(1);
        return activity;
    }

    /** Runs the main looper while the SDK's requests come back on its worker threads. */
    protected void await(String what, BooleanSupplier condition) {
        // Polls for up to 10 seconds. Each round idles the main looper so callbacks posted from
        // worker threads run before the condition is checked, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected JSONObject awaitCode(int code) {
        await("result code " + code, () -> codes.contains(code));
        // lastIndexOf returns the newest data when the same code came more than once.
        return results.get(codes.lastIndexOf(code));
    }

    protected void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the newest dialog shown is of this class and showing. */
    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T awaitDialog(Class<T> cls) {
        await(cls.getSimpleName(), () -> {
            // Only the latest dialog counts; an older dialog of this class still on screen does
            // not satisfy the wait.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && cls.isInstance(d) && d.isShowing();
        });
        return (T) ShadowDialog.getLatestDialog();
    }

    protected View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourcesUtil.getViewId(app(), id));
    }

    protected void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    protected void tap(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }
}
