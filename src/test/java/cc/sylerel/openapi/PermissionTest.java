/*
 * Tests DkmPermission.requestPermission on a bare Robolectric Activity. Each test sets which
 * permissions the shadow application holds, calls the request, then reads the system dialog that
 * the helper fragment started. It hands the dialog's answer straight to the fragment found under
 * the tag "PermissionFragment". The callback writes one "all granted denied" line per call into
 * results, so an empty list means no callback yet. The assertions fix the request codes: 2 for the
 * first joint dialog, 3 for one-permission retries, and 110 for coming back from the settings
 * page.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import cc.sylerel.openapi.framework.permission.DkmPermission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionTest extends SdkTestBase {

    /**
     * STORAGE comes before PHONE in every request, and that is the order asserted in the dialog
     * and callback lists.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final List<String> results = new ArrayList<>();
    private Activity game;

    /**
     * A fresh Activity per request; idling the main looper lets the fragment be added and start
     * its dialog before the test inspects it.
     */
    private void request(boolean force) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DkmPermission.requestPermission(game, force, (all, granted, denied) ->
                results.add(all + " " + granted + " " + denied), STORAGE, PHONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog the fragment opened last: its request code and permissions. */
    private String asked() {
        // Each call takes the next queued started-for-result intent, so successive calls return
        // successive dialogs.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        return request.requestCode + " " + Arrays.toString(
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    private Fragment fragment() {
        // Results are delivered by calling this fragment directly rather than through the system,
        // so the tag must match the one DkmPermission uses.
        return game.getFragmentManager().findFragmentByTag("PermissionFragment");
    }

    @Test
    public void allGrantedCallsBackAtOnce() {
        // Both already granted: no dialog is started and the callback runs once with all=true and
        // two empty lists.
        shadowOf(app()).grantPermissions(STORAGE, PHONE);
        request(false);
        assertEquals(Arrays.asList("true [] []"), results);
    }

    @Test
    public void deniedWithoutForceCallsBackWithTheDeniedList() {
        shadowOf(app()).denyPermissions(STORAGE, PHONE);
        request(false);
        assertEquals("2 [" + STORAGE + ", " + PHONE + "]", asked());
        assertTrue(results.isEmpty());
        // The shadow state is changed to agree with the result about to be delivered.
        shadowOf(app()).grantPermissions(STORAGE);
        fragment().onRequestPermissionsResult(2, new String[]{STORAGE, PHONE}, new int[]{GRANTED, DENIED});
        assertEquals(Arrays.asList("false [" + STORAGE + "] [" + PHONE + "]"), results);
    }

    @Test
    public void forcedRetriesOneByOneThenSendsToSettings() {
        shadowOf(app()).denyPermissions(STORAGE, PHONE);
        request(true);
        assertEquals("2 [" + STORAGE + ", " + PHONE + "]", asked());
        // the system may still ask: one permission at a time
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        fragment().onRequestPermissionsResult(2, new String[]{STORAGE, PHONE}, new int[]{DENIED, DENIED});
        assertEquals("3 [" + STORAGE + "]", asked());
        shadowOf(app()).grantPermissions(STORAGE);
        fragment().onRequestPermissionsResult(3, new String[]{STORAGE}, new int[]{GRANTED});
        // Once STORAGE is granted, the denied PHONE gets its own code-3 dialog.
        assertEquals("3 [" + PHONE + "]", asked());
        // the system won't ask again: the app's settings page, then a check on return
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        // No rationale for PHONE means the system will not ask again, so the app's details
        // settings page opens instead and no callback is made yet.
        fragment().onRequestPermissionsResult(3, new String[]{PHONE}, new int[]{DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
        assertTrue(results.isEmpty());
        shadowOf(app()).grantPermissions(PHONE);
        // Coming back under code 110 even with RESULT_CANCELED yields all=true, because the
        // granted state is checked again.
        fragment().onActivityResult(110, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("true [" + STORAGE + ", " + PHONE + "] []"), results);
    }

    @Test
    public void theFragmentTheSystemRestoresWaitsForTheNextRequest() {
        shadowOf(app()).denyPermissions(STORAGE, PHONE);
        // The controller is kept so the Activity can be recreated mid-request.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        DkmPermission.requestPermission(game, false, (all, granted, denied) -> results.add("first"), STORAGE, PHONE);
        shadowOf(Looper.getMainLooper()).idle();
        // the game turns while the system dialog shows: the fragment comes back with no request
        game = controller.recreate().get();
        fragment().onRequestPermissionsResult(2, new String[]{STORAGE, PHONE}, new int[]{DENIED, DENIED});
        assertTrue(results.isEmpty());
        // A new request on the recreated Activity opens a fresh joint dialog with code 2.
        DkmPermission.requestPermission(game, false, (all, granted, denied) ->
                results.add(all + " " + granted + " " + denied), STORAGE, PHONE);
        assertEquals("2 [" + STORAGE + ", " + PHONE + "]", asked());
    }
}
