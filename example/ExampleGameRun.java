/*
 * Robolectric test that starts an SdkServer on port 18080 and launches GameActivity. It then polls
 * the main looper until an SDK dialog other than the loading one is showing, and prints that
 * dialog's class name. Phone-state and storage permissions are granted before the Activity starts.
 * The server is stopped in finally, even if polling throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.ui.dialog.SecurityLoadingDialog;

import com.quanenex.game.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/**
 * Runs the example game under Robolectric against the server stand-in on the configured port
 * (18080) and prints the SDK screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer(SdkServer.DEFAULT_KEY);
        // The server must be listening before the Activity is built, because SDK requests begin
        // during setup.
        server.start(18080);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            // setup drives onCreate through onResume, so AkSDK init starts inside this call.
            Robolectric.buildActivity(GameActivity.class).setup();
            Dialog screen = null;
            // Polling runs up to 500 rounds with a 20 ms sleep each, about 10 seconds plus idle
            // time, which leaves background requests time to answer between rounds.
            for (int i = 0; i < 500 && screen == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog latest = ShadowDialog.getLatestDialog();
                // Loading dialogs appear around each request, so they are skipped; only a
                // DkmBaseDialog that is actually showing counts as the screen.
                if (latest instanceof DkmBaseDialog && !(latest instanceof SecurityLoadingDialog) && latest.isShowing()) {
                    screen = latest;
                }
                Thread.sleep(20);
            }
            // Prints "none" when no such dialog appeared within the rounds.
            System.out.println("SDK screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        } finally {
            server.stop();
        }
    }
}
