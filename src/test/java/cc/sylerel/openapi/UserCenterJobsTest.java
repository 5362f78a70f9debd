/*
 * Drives the user centre that the float ball opens after a registration login. It binds a phone
 * with an SMS code read back from the server, submits a real name, and changes the password by the
 * old one and by SMS. It also covers opening customer service and the redirect to phone binding
 * when none is bound. Each page is taken as the first child of the centre's "fragment" container
 * after a tap and a looper idle. Results are checked on the server's stored user, the local
 * account database, toasts, and the server's recorded event names.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.util.MD5Util;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.ui.activity.DkmCustomerActivity;
import com.quanenex.sdk.ui.dialog.DkmRegisterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCenterJobsTest extends SdkTestBase {

    private String userId;
    private String userName;

    /**
     * Like the login in the other tests, but the user name is kept for the centre's labels and the
     * service page.
     */
    private void login() {
        initGame();
        AkSDK.getInstance().login();
        DkmRegisterDialog register = awaitDialog(DkmRegisterDialog.class);
        userName = String.format("uc%06d", System.nanoTime() % 1000000);
        type(register, "et_username", userName);
        type(register, "et_password", "secret1");
        tap(register, "btn_register");
        userId = awaitCode(3).optString("uid");
    }

    private View ball() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ball is taken as the last view added to the Activity's content.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private Dialog openUserCentre() {
        ball().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre.isShowing());
        return centre;
    }

    /** Taps an entry (or a page's link) and returns the page the container then shows, attached. */
    private View open(Dialog centre, View entry) {
        // Idling after the tap lets the page transaction run before the container is read.
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) view(centre, "fragment");
        return container.getChildAt(0);
    }

    private View open(Dialog centre, String entry) {
        return open(centre, view(centre, entry));
    }

    private View in(View page, String id) {
        return page.findViewById(ResourcesUtil.getViewId(app(), id));
    }

    private void enter(View page, String id, String text) {
        ((EditText) in(page, id)).setText(text);
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : server.events()) {
            names.add(e.get("event"));
        }
        return names;
    }

    @Test
    public void floatBallUserCentreBindsPhoneAndIdAndChangesPasswords() throws Exception {
        login();
        assertEquals(View.VISIBLE, ball().getVisibility());
        Dialog centre = openUserCentre();
        assertEquals("账号：" + userName, ((TextView) view(centre, "tv_username")).getText().toString());
        assertEquals("ID：" + userId, ((TextView) view(centre, "tv_user_id")).getText().toString());

        // bind phone with an SMS "bind" code
        String phone = "13800138000";
        View bind = open(centre, "ll_bind_mobile");
        enter(bind, "et_mobile", phone);
        in(bind, "tv_get_code").performClick();
        // The server keeps the last code sent to a number; the request's type tells bind codes
        // from editpwd codes.
        await("bind code", () -> server.smsCode(phone) != null);
        assertEquals("bind", server.lastRequest("user.sendSmsCode").get("type"));
        enter(bind, "et_code", server.smsCode(phone));
        in(bind, "btn_confirm").performClick();
        awaitToast("绑定成功！");
        assertEquals(phone, server.user(userId).get("phone"));
        assertEquals(phone, AkSDK.getInstance().getUserInfo().getPhone());
        // Reopened with a bound phone, the number is shown masked with its first 3 and last 4
        // digits (13800138000 gives 138****8000). The field is locked and the code row is hidden.
        bind = open(centre, "ll_bind_mobile");
        assertEquals("138****8000", ((EditText) in(bind, "et_mobile")).getText().toString());
        assertFalse(in(bind, "et_mobile").isFocusable());
        assertEquals(View.GONE, in(bind, "ll_code").getVisibility());

        // real name: nothing on record, so the form submits it
        View id = open(centre, "ll_bind_id");
        // The page looks up the user's identity on opening; the test waits for that request before
        // typing.
        await("id lookup", () -> server.requests("user.getFullInfoByUid").size() == 1);
        enter(id, "et_real_name", "张三");
        enter(id, "et_id_card", "11010519900307101X");
        in(id, "btn_confirm").performClick();
        awaitToast("实名认证成功");
        assertEquals("1", server.user(userId).get("id_check"));
        assertEquals(1, AkSDK.getInstance().getUserInfo().getIdCheck());
        View idAgain = open(centre, "ll_bind_id");
        // The masked ID keeps the first 5 and last 3 of 18 characters, with 10 stars; it fills in
        // after the async lookup.
        await("masked id", () -> "11010**********01X".equals(((EditText) in(idAgain, "et_id_card")).getText().toString()));
        assertFalse(in(idAgain, "et_real_name").isFocusable());

        // change password with the old one: the saved account follows
        View pwd = open(centre, "ll_change_pwd");
        enter(pwd, "et_pwd_old", "secret1");
        enter(pwd, "et_pwd_new", "secret2");
        in(pwd, "btn_confirm").performClick();
        awaitToast("修改密码成功");
        // The server stores the MD5 of the new password, while the first saved local account keeps
        // the plain text.
        assertEquals(MD5Util.md5("secret2"), server.user(userId).get("password"));
        assertEquals("secret2", DbHelper.getInstance().getFirst().password);

        // change password by SMS, from the link on the password page
        View sms = open(centre, in(open(centre, "ll_change_pwd"), "tv_change_mobile"));
        enter(sms, "et_mobile", phone);
        in(sms, "tv_get_code").performClick();
        await("editpwd code", () -> server.smsCode(phone) != null);
        assertEquals("editpwd", server.lastRequest("user.sendSmsCode").get("type"));
        enter(sms, "et_code", server.smsCode(phone));
        enter(sms, "et_pwd_new", "secret3");
        in(sms, "btn_confirm").performClick();
        // Waits on the local account, since this path is checked without a toast.
        await("password by sms", () -> "secret3".equals(DbHelper.getInstance().getFirst().password));
        assertEquals(MD5Util.md5("secret3"), server.user(userId).get("password"));

        // customer service
        tap(centre, "ll_service");
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(DkmCustomerActivity.class.getName(), service.getComponent().getClassName());

        // Waits for the last event sent, then checks that the earlier ones were recorded too.
        await("events", () -> events().contains("usercenter_pswmodify_phone_sure"));
        for (String event : new String[]{"usercenter_bind_code", "usercenter_realname_sure", "usercenter_pswmodify_phone_psw",
                "usercenter_pswmodify_psw_sure", "usercenter_pswmodify_psw_phone", "usercenter_pswmodify_phone_code"}) {
            assertTrue(event, events().contains(event));
        }

        AkSDK.getInstance().logout();
        // Logout gives result code 7, hides the ball and closes the centre.
        awaitCode(7);
        assertEquals(View.GONE, ball().getVisibility());
        assertFalse(centre.isShowing());
    }

    @Test
    public void customerServiceCentreLoadsKfTextWithTheUserAndGoesBack() throws Exception {
        login();
        AkSDK.getInstance().openCustomerServiceCenter();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DkmCustomerActivity service = Robolectric.buildActivity(DkmCustomerActivity.class, intent).setup().get();
        WebView webView = service.findViewById(ResourcesUtil.getViewId(app(), "webView"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "53kf.html?ct=goUrl&"));
        // the page as a browser opens it (spaces and brackets escaped): the server takes its sign
        URL escaped = new URL(url.replace(" ", "%20").replace("<", "%3C").replace(">", "%3E"));
        HttpURLConnection page = (HttpURLConnection) escaped.openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals(userId, server.lastRequest("53kf.html").get("user_id"));
        assertEquals(userName, server.lastRequest("53kf.html").get("user_name"));

        service.findViewById(ResourcesUtil.getViewId(app(), "tv_back")).performClick();
        assertTrue(service.isFinishing());
    }

    @Test
    public void changePasswordBySmsWithoutABoundPhoneGoesToBindPhone() {
        login();
        Dialog centre = openUserCentre();
        View pwd = open(centre, "ll_change_pwd");
        View sms = open(centre, in(pwd, "tv_change_mobile"));
        // With no phone bound, the SMS page still opens but shows a toast.
        assertEquals("请先绑定手机号！", ShadowToast.getTextOfLatestToast());
        enter(sms, "et_code", "123456");
        enter(sms, "et_pwd_new", "secret9");
        // Confirming goes to the bind page instead of sending user.editPwd. The bind page replaces
        // the SMS page, so the container holds one child, with its code row shown and the number
        // field editable.
        View bind = open(centre, in(sms, "btn_confirm"));
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) view(centre, "fragment")).getChildCount());
        assertEquals(View.VISIBLE, in(bind, "ll_code").getVisibility());
        assertTrue(in(bind, "et_mobile").isFocusable());
        assertTrue(server.requests("user.editPwd").isEmpty());
    }
}
