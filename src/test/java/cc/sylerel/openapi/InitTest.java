/*
 * Checks SDK init against the test server: a full answer sends code 1 with the config values in
 * its data, while a success answer without data sends code 2 and never code 1.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initAgainstTheServerSendsCodeOneWithTheConfig() {
        initGame();
        JSONObject data = awaitCode(1);
        assertEquals("1001", data.optString("game_id"));
        assertEquals("1", data.optString("partner_id"));
        assertEquals("1001001", data.optString("channel_id"));
        assertEquals("dkmtest_portrait", data.optString("game_pkg"));
        // the request went to the configured host and carried a sign the server accepted
        assertEquals(1, server.requests("user.init").size());
    }

    @Test
    public void aSuccessWithoutDataSendsCodeTwo() throws Exception {
        startGame();
        // The canned answer has state 1 and a message but no data field.
        answerAllWith("{\"state\":1,\"message\":\"ok\"}");
        AkSDK.getInstance().init(activity);
        // Code 2 arrives instead of code 1, because the answer lacks the data that code 1 would
        // carry.
        awaitCode(2);
        assertFalse(codes.contains(1));
    }
}
