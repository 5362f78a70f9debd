/*
 * Checks the boot path under Robolectric. It verifies that the application class is kept, that
 * both config files are read in order, and that the plugin proxy and the statistics list hold the
 * expected plugin classes. It also checks that init with an emptied config buffer shows a dialog
 * instead of sending a result code. Private fields of the singleton proxies are read through the
 * reflective field helper.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.proxy.plugin.PluginProxyImpl;
import cc.sylerel.openapi.framework.proxy.statistics.StatisticsImpl;

import com.obbenex.toutiao.TouTiaoPlugin;
import com.plugin.dkm.SDKPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class BootTest extends SdkTestBase {

    /**
     * Reads a private field by reflection; getDeclaredField only sees fields declared on the
     * runtime class itself, not inherited ones, and a wrong name throws NoSuchFieldException,
     * which fails the test.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void applicationLoadsBothConfigsAndThePluginsByName() throws Exception {
        assertTrue(app() instanceof DkmApplication);
        // shouldInit passed: attachBaseContext kept the application
        assertSame(app(), AkSDK.getInstance().getApplication());
        assertEquals("1001", AkSDKConfig.readSdkConfig("AK_GAME_ID"));
        // dkmpsdk_Channel.json is read second and overrides the SDK file's channel id
        assertEquals("1001001", AkSDKConfig.readSdkConfig("AK_CHANNEL_ID"));
        // instanceof is false for null too, so this fails both when no plugin was built and when a
        // different class was.
        assertTrue(field(PluginProxyImpl.getInstance(), "mPluginProxy") instanceof SDKPlugin);
        // Exactly one statistics plugin must be loaded; a duplicate entry would make the size 2.
        List<?> statistics = (List<?>) field(StatisticsImpl.getInstance(), "pluginList");
        assertEquals(1, statistics.size());
        assertTrue(statistics.get(0) instanceof TouTiaoPlugin);
    }

    @Test
    public void initWithoutGameIdShowsTheExitOnlyDialog() throws Exception {
        startGame();
        // SDK_BUFFER_MAP is static, hence get(null); clearing it after startGame drops every
        // cached config value, AK_GAME_ID included, so the init below sees no game id.
        Field map = AkSDKConfig.class.getDeclaredField("SDK_BUFFER_MAP");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(null)).clear();
        AkSDK.getInstance().init(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message names DkmApplication, and codes stays empty because this path reports no
        // result code to the game.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("DkmApplication"));
        assertTrue(codes.isEmpty());
    }
}
