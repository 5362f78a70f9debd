/*
 * Walks the pay flow end to end through the SDK's dialogs under Robolectric. It covers login by
 * registering a fresh account, order creation, the channel list, the web pay page and its
 * JavaScript bridge, and the tips, fail, back and real-name dialogs. It also checks the result
 * codes sent to the game. Helpers take the order id from the web view's last loaded URL and read
 * pay events from the server's records as "event:ext1:ext2". Public fields on the server (upToday,
 * isDkmPay, partnerOut, payType, realNameRule) are set before a pay call to choose the branch
 * under test. Several tests sleep in real time past the two second gate between pay calls.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.sylerel.openapi.framework.config.AkSDKConfig;
import cc.sylerel.openapi.framework.controller.PayController;
import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.ui.dialog.DkmBindIdDialog;
import com.quanenex.sdk.ui.dialog.DkmRegisterDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayBackDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayFailDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPaySuccessDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayTipsDialog;
import com.quanenex.sdk.ui.dialog.pay.DkmPayTipsDialog2;
import com.quanenex.sdk.ui.dialog.pay.DkmPayWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pay from the game through the SDK's screens to the server stand-in and back. */
public class PayJobsTest extends SdkTestBase {

    private void loginGame() {
        initGame();
        login();
    }

    /** The login entry on a new install: register a new account until result code 3. */
    private void login() {
        // On a new install, login opens the register dialog rather than a login form.
        AkSDK.getInstance().login();
        DkmRegisterDialog register = awaitDialog(DkmRegisterDialog.class);
        // The name is "pay" plus the last seven digits of System.nanoTime, zero padded: nanoTime
        // 123456789012 gives pay6789012, and 42 gives pay0000042, so each run registers a new
        // user.
        type(register, "et_username", String.format("pay%07d", System.nanoTime() % 10000000L));
        type(register, "et_password", "secret12");
        tap(register, "btn_register");
        awaitCode(3);
    }

    /**
     * The price 6f comes back as amount "6.0", and cp-1 and ext come back as cpOrderNo and
     * extension in the code 9 data.
     */
    private static AkPayParam gems() {
        AkPayParam p = new AkPayParam();
        p.setProductId("gem60");
        p.setProductName("60 gems");
        p.setProductDesc("gems");
        p.setPrice(6f);
        p.setRoleId("r1");
        p.setRoleName("hero");
        p.setServerId("s1");
        p.setServerName("one");
        p.setCpBill("cp-1");
        p.setExtension("ext");
        return p;
    }

    /** AkSdkImpl.pay drops calls within 2 s of the last one it took (wall clock). */
    private static void payAfterGate(AkPayParam param) throws InterruptedException {
        // Sleeps 2100 ms of wall clock, clearing the 2 s gate with 100 ms to spare; the gate reads
        // real time, so this sleep is real.
        Thread.sleep(2100);
        AkSDK.getInstance().pay(param);
    }

    private static WebView webOf(DkmPayWebView page) {
        return (WebView) page.findViewById("webView");
    }

    private static String orderOf(DkmPayWebView page) {
        // The order id is the order_id query parameter of the URL the pay page loaded last.
        return Uri.parse(shadowOf(webOf(page)).getLastLoadedUrl()).getQueryParameter("order_id");
    }

    /** The page's "back to game" button: the script calls backGame() on the bridge. */
    private static void backGame(DkmPayWebView page) throws Exception {
        // Calls the bridge object registered under androidPayJSPlug directly, as the page script
        // would; setAccessible allows a method that is not public.
        Object bridge = shadowOf(webOf(page)).getJavascriptInterface("androidPayJSPlug");
        Method backGame = bridge.getClass().getDeclaredMethod("backGame");
        backGame.setAccessible(true);
        backGame.invoke(bridge);
    }

    private View row(ListView list, int i, String id) {
        // Finds a view inside the i-th visible row; getChildAt counts visible rows, not adapter
        // positions, so after a scroll i differs from the item position.
        return list.getChildAt(i).findViewById(ResourcesUtil.getViewId(app(), id));
    }

    private List<String> payEvents() {
        List<String> names = new ArrayList<>();
        // Only server events carrying an "event" key count as pay events; missing ext values print
        // as "null".
        for (Map<String, String> e : server.events()) {
            if (e.containsKey("event")) {
                names.add(e.get("event") + ":" + e.get("ext1") + ":" + e.get("ext2"));
            }
        }
        return names;
    }

    /** Waits for a pay event "name:ext1:ext2" starting with this text. */
    private void awaitEvent(String prefix) {
        await("event " + prefix, () -> payEvents().stream().anyMatch(e -> e.startsWith(prefix)));
    }

    private static long listsShown() {
        // Counts every DkmPayDialog shown so far, so an unchanged count proves that no new channel
        // list opened.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DkmPayDialog).count();
    }

    // ---- pay through the SDK screens ----

    @Test
    public void paidSdkOrderGoesFromChannelListThroughPayPageToCodeNine() throws Exception {
        server.upToday = "1"; // TouTiao statistics report every payment
        loginGame();
        AkSDK.getInstance().pay(gems());

        DkmPayDialog list = awaitDialog(DkmPayDialog.class);
        // is_dkm_pay "1" in the order request shows that the SDK's own order path was taken.
        assertEquals("1", server.lastRequest("pay.order").get("is_dkm_pay"));
        ListView channels = (ListView) list.findViewById("listView");
        // The server offers two channels; the first row is checked by default and the second is
        // not.
        assertEquals(2, channels.getChildCount());
        assertEquals("支付宝", ((TextView) row(channels, 0, "tv_desc")).getText().toString());
        assertEquals("微信支付", ((TextView) row(channels, 1, "tv_desc")).getText().toString());
        assertTrue(((RadioButton) row(channels, 0, "radio")).isChecked());
        assertFalse(((RadioButton) row(channels, 1, "radio")).isChecked());
        ImageView icon = (ImageView) row(channels, 0, "imageView");
        // The icon arrives asynchronously, so the test waits for a drawable before checking that
        // the decoded bitmap is 32 pixels wide.
        await("channel icon", () -> icon.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        tap(list, "ll_pay");
        DkmPayWebView page = awaitDialog(DkmPayWebView.class);
        // The page loads the pay.pay call for the checked channel.
        Uri url = Uri.parse(shadowOf(webOf(page)).getLastLoadedUrl());
        assertEquals("pay.pay", url.getQueryParameter("method"));
        assertEquals("alipay", url.getQueryParameter("pay_channel"));
        String orderId = orderOf(page);
        // Status "0" means unpaid; the order stays so until markPaid.
        assertEquals("0", server.order(orderId).get("status"));

        server.markPaid(orderId); // the channel's notice reaches the server
        // backGame makes the SDK check the order, which is now paid, so the page closes, the
        // success toast shows and code 9 is sent.
        backGame(page);
        JSONObject paid = awaitCode(9);
        assertFalse(page.isShowing());
        assertEquals(orderId, paid.getString("orderNo"));
        assertEquals("cp-1", paid.getString("cpOrderNo"));
        assertEquals("6.0", paid.getString("amount"));
        assertEquals("ext", paid.getString("extension"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        awaitEvent("pay_make_order_success:" + orderId + ":alipay");
        awaitEvent("pay_close_by_success:" + orderId + ":alipay");
        // Because upToday is "1", the statistics plugin reports the payment both as a server event
        // and as an AppLog purchase line with the channel.
        awaitEvent("toutiao_setGamePayment:");
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream()
                .anyMatch(log -> log.msg.startsWith("purchase ") && log.msg.contains(" channel=alipay ")));
    }

    @Test
    public void aScrolledChannelListChecksTheTappedRowAndALaterOrderDropsAChannelItLacks() throws Exception {
        loginGame();
        JSONArray many = new JSONArray();
        for (int i = 0; i < 30; i++) {
            many.put(new JSONObject().put("pay", "pay" + i).put("name", "channel " + i));
        }
        // Builds the list directly with 30 channels, so no order request or pay gate is involved.
        DkmPayDialog list = DkmPayDialog.newInstance(activity, "6", "DK1", "hero", many, gems());
        list.show();
        ListView channels = (ListView) list.findViewById("listView");
        channels.setSelection(20);
        // Runs pending layout so the scroll takes effect before the first visible position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int top = channels.getFirstVisiblePosition();
        assertTrue(top > 0);
        // Clicks the second visible row at adapter position top + 1; afterwards only that row's
        // radio may be checked, so the check follows the position and is not left on a recycled
        // row.
        channels.performItemClick(channels.getChildAt(1), top + 1, top + 1);
        for (int i = 0; i < channels.getChildCount(); i++) {
            assertEquals(i == 1, ((RadioButton) row(channels, i, "radio")).isChecked());
        }
        list.dismiss();

        AkPayParam param = gems();
        JSONArray alipayOnly = new JSONArray().put(new JSONObject().put("pay", "alipay").put("name", "支付宝"));
        // The channel checked in the earlier list is absent from this one-channel list, so the
        // first row is checked and tapping pay sets the payType to alipay.
        DkmPayDialog other = DkmPayDialog.newInstance(activity, "6", "DK2", "hero", alipayOnly, param);
        other.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) row((ListView) other.findViewById("listView"), 0, "radio")).isChecked());
        tap(other, "ll_pay");
        assertEquals("alipay", param.getPayType());
    }

    @Test
    public void payNeedsLoginAndTakesOneCallPerTwoSeconds() throws Exception {
        initGame();
        AkSDK.getInstance().pay(gems()); // not logged in yet: nothing happens
        login();
        // No partner status request yet shows that the pay before login was dropped.
        assertTrue(server.requests("getPartnerPayStatus").isEmpty());

        payAfterGate(gems());
        // This second pay comes within 2 s of the first and is dropped, so only one
        // getPartnerPayStatus request is made.
        AkSDK.getInstance().pay(gems());
        awaitDialog(DkmPayDialog.class).dismiss();
        assertEquals(1, server.requests("getPartnerPayStatus").size());
        payAfterGate(gems());
        awaitDialog(DkmPayDialog.class);
        // Two orders after two gated pays, with the dropped call making none.
        assertEquals(2, server.requests("pay.order").size());
    }

    @Test
    public void unpaidOrderOffersTheAppAgainAnotherMethodOrTheFailDialog() throws Exception {
        loginGame();
        AkPayParam param = gems();
        AkSDK.getInstance().pay(param);
        DkmPayDialog list = awaitDialog(DkmPayDialog.class);
        ListView channels = (ListView) list.findViewById("listView");
        // Picks the second channel, wechat, before paying.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        tap(list, "ll_pay");
        DkmPayWebView page = awaitDialog(DkmPayWebView.class);
        String first = orderOf(page);
        awaitEvent("pay_click_pay:" + first + ":wechat");

        // back from the page: the order is unpaid, so the tips dialog names the chosen app
        backGame(page);
        DkmPayTipsDialog tips = awaitDialog(DkmPayTipsDialog.class);
        assertEquals("前往微信", ((TextView) tips.findViewById("tv_pay_type")).getText().toString());
        // Waits 2.1 s of wall clock before the tap, as payAfterGate does.
        Thread.sleep(2100);
        tap(tips, "tv_pay_type");
        page = awaitDialog(DkmPayWebView.class);
        String second = orderOf(page);
        // The retry keeps the chosen channel and makes a new order with a new id.
        assertEquals("wechat", Uri.parse(shadowOf(webOf(page)).getLastLoadedUrl()).getQueryParameter("pay_channel"));
        awaitEvent("pay_continue_pay:" + second + ":wechat");

        // back key this time, then "other method": checked first, then the channel list again
        page.onBackPressed();
        tips = awaitDialog(DkmPayTipsDialog.class);
        // Counts pay.check requests, so the next step must add exactly one.
        int checks = server.requests("pay.check").size();
        Thread.sleep(2100);
        tap(tips, "tv_other_pay");
        list = awaitDialog(DkmPayDialog.class);
        assertEquals(checks + 1, server.requests("pay.check").size());
        tap(list, "ll_pay");
        page = awaitDialog(DkmPayWebView.class);
        String third = orderOf(page);

        // "finished" checks again and, still unpaid, shows the fail dialog whose exit sends 11
        backGame(page);
        tap(awaitDialog(DkmPayTipsDialog.class), "tv_pay_finish");
        DkmPayFailDialog fail = awaitDialog(DkmPayFailDialog.class);
        awaitEvent("pay_close_by_no_success:" + third + ":wechat");
        // Code 11 is sent only when the fail dialog's exit is tapped, not when it opens.
        assertFalse(codes.contains(11));
        tap(fail, "tv_exit");
        assertEquals(11, (int) codes.get(codes.size() - 1));
        // Code 11 carries null data, and no code 9 was ever sent for these unpaid orders.
        assertNull(results.get(results.size() - 1));
        assertFalse(codes.contains(9));
        assertEquals("0", server.order(third).get("status"));
    }

    @Test
    public void closingTheChannelListAsksWhyAndEachAnswerEndsWithCodeThirteen() throws Exception {
        loginGame();
        AkSDK.getInstance().pay(gems());
        DkmPayDialog list = awaitDialog(DkmPayDialog.class);
        // Closing the list hides it and opens the back dialog that asks why.
        tap(list, "iv_exit");
        assertFalse(list.isShowing());
        // tv_back brings back the same list instance and logs pay_close_by_btn_0, without sending
        // code 13.
        tap(awaitDialog(DkmPayBackDialog.class), "tv_back");
        assertSame(list, ShadowDialog.getLatestDialog());
        assertTrue(list.isShowing());
        // The prefix matches ext1 starting with the order's "DK" prefix, whatever follows.
        awaitEvent("pay_close_by_btn_0:DK");
        assertFalse(codes.contains(13));

        String[][] answers = {{"tv_exit", "pay_close_by_btn_1"}, {"tv_pay_reset", "pay_close_by_btn_2"},
                {"tv_pay_error", "pay_close_by_btn_3"}};
        for (String[] answer : answers) {
            // Each answer closes the list, so later rounds open a new one through a gated pay.
            if (!list.isShowing()) {
                payAfterGate(gems());
                list = awaitDialog(DkmPayDialog.class);
            }
            // Counts code 13 before the tap, so each answer must add exactly one.
            int ended = Collections.frequency(codes, 13);
            tap(list, "iv_exit");
            DkmPayBackDialog back = awaitDialog(DkmPayBackDialog.class);
            tap(back, answer[0]);
            assertFalse(back.isShowing());
            assertFalse(list.isShowing());
            assertEquals(ended + 1, Collections.frequency(codes, 13));
            awaitEvent(answer[1] + ":DK");
        }
    }

    @Test
    public void partnerPayStatusChoosesTheSdkOrderOrTheChannelOrder() throws Exception {
        loginGame();
        List<JSONObject> handed = new ArrayList<>();
        SdkCallback caller = new SdkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                handed.add(data);
            }

            @Override
            public void onFail(JSONObject data) {
            }
        };
        // isDkmPay 0 takes away the server's SDK order flag, so here only the partner id can pick
        // the SDK order.
        server.isDkmPay = 0;
        // partner id 1 takes the SDK order even with both flags 0
        PayController.startPay(activity, gems(), null, caller);
        awaitDialog(DkmPayDialog.class).dismiss();
        assertEquals(1, server.requests("pay.order").size());

        // Partner 7 does not force the SDK order, so from here the server's flags decide.
        AkSDKConfig.saveSdkConfig("AK_PARTNER_ID", "7");
        server.partnerOut = 1; // so does partner_out 1 for another partner
        PayController.startPay(activity, gems(), null, caller);
        awaitDialog(DkmPayDialog.class).dismiss();
        assertEquals(2, server.requests("pay.order").size());
        assertEquals("1", server.lastRequest("pay.order").get("partner_out"));

        server.partnerOut = 0; // channel order; payType 2 goes on in the SDK's channel list
        AkSDK.getInstance().pay(gems());
        DkmPayDialog list = awaitDialog(DkmPayDialog.class);
        tap(list, "ll_pay");
        // The page's order came from partner/order, and its id starts with PT.
        assertTrue(orderOf(awaitDialog(DkmPayWebView.class)).startsWith("PT"));
        assertEquals(1, server.requests("partner/order").size());

        server.payType = 1; // any other payType hands the order data to the caller
        long lists = listsShown();
        // The extra map's entries are sent as params of partner/order.
        PayController.startPay(activity, gems(), Collections.singletonMap("early", "x"), caller);
        await("order data", () -> !handed.isEmpty());
        assertTrue(handed.get(0).getString("orderId").startsWith("PT"));
        assertEquals(1, handed.get(0).getInt("payType"));
        assertEquals("x", server.lastRequest("partner/order").get("early"));
        assertEquals(2, server.requests("pay.order").size());
        // Neither a new channel list nor a new SDK order was made; the order data went only to the
        // caller.
        assertEquals(lists, listsShown());
    }

    // ---- order refused for real name ----

    @Test
    public void orderRefusedForRealNameOpensTheRealNameDialogThenPays() throws Exception {
        loginGame();
        server.realNameRule = 1; // orders of unverified users are refused with code 991
        AkSDK.getInstance().pay(gems());
        DkmBindIdDialog realName = awaitDialog(DkmBindIdDialog.class);
        // Code 11 is sent as soon as the refusal opens the real-name dialog.
        assertEquals(11, (int) codes.get(codes.size() - 1));
        type(realName, "et_name", "张三");
        type(realName, "et_code", "11010519491231002X");
        tap(realName, "btn_confirm");
        awaitToast("实名认证成功");
        assertFalse(realName.isShowing());
        // Both the local user and the server's record for that user end up with id_check 1.
        assertEquals(1, AkSDK.getInstance().getUserInfo().getIdCheck());
        String uid = AkSDK.getInstance().getUserInfo().getUserId();
        assertEquals("1", server.user(uid).get("id_check"));

        // After the gate, the same pay now passes the real-name rule and reaches the channel list.
        payAfterGate(gems());
        awaitDialog(DkmPayDialog.class);
    }

    @Test
    public void orderRefusedForAVerifiedUserShowsTheServersMessage() {
        loginGame();
        server.realNameRule = 1;
        // the SDK holds the user as verified while the server still refuses the order
        AkSDK.getInstance().getUserInfo().setIdCheck(1);
        AkSDK.getInstance().pay(gems());
        // For a user marked verified, the refusal shows the server's message in a tips dialog
        // instead of the real-name form.
        DkmPayTipsDialog2 tips = awaitDialog(DkmPayTipsDialog2.class);
        assertEquals("根据国家规定，充值前请先完成实名认证", ((TextView) tips.findViewById("tv_tips")).getText().toString());
        tap(tips, "btn_confirm");
        assertFalse(tips.isShowing());
        assertEquals(11, (int) codes.get(codes.size() - 1));
    }

    // ---- pay success dialog ----

    @Test
    public void paySuccessDialogShowsTheIconOrTheAdAndEveryButtonClosesIt() {
        startGame();
        // Without setIsShowAd the dialog shows the success icon and the single OK button layout.
        DkmPaySuccessDialog plain = new DkmPaySuccessDialog.Builder().setTitle("支付成功").build(activity);
        plain.show();
        assertEquals(View.VISIBLE, plain.findViewById("iv_success").getVisibility());
        assertEquals(View.GONE, plain.findViewById("webView").getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById("ll_button1").getVisibility());
        assertEquals(View.GONE, plain.findViewById("ll_button2").getVisibility());
        tap(plain, "btn_dialog_ok");
        assertFalse(plain.isShowing());

        String ad = server.baseUrl() + "qidai.html";
        // Both buttons of the ad layout must close the dialog, so each gets a freshly built one.
        for (String button : new String[]{"tv_positive", "tv_negative"}) {
            DkmPaySuccessDialog withAd = new DkmPaySuccessDialog.Builder().setTitle("支付成功").setIsShowAd(true)
                    .setLoadUrl(ad).setPositiveText("去看看").setNegativeText("不了").build(activity);
            withAd.show();
            assertEquals(View.GONE, withAd.findViewById("iv_success").getVisibility());
            assertEquals(ad, shadowOf((WebView) withAd.findViewById("webView")).getLastLoadedUrl());
            assertEquals(View.GONE, withAd.findViewById("ll_button1").getVisibility());
            assertEquals(View.VISIBLE, withAd.findViewById("ll_button2").getVisibility());
            assertEquals("去看看", ((TextView) withAd.findViewById("tv_positive")).getText().toString());
            assertEquals("不了", ((TextView) withAd.findViewById("tv_negative")).getText().toString());
            tap(withAd, button);
            assertFalse(withAd.isShowing());
        }
    }
}
