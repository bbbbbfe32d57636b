package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import boxserver.BoxServer;

/** Password login, SMS login, register and password reset, from the page's clientLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private MainActivity main;
    private WebView page;

    @Before
    public void startApp() throws Exception {
        BoxPage.serve();
        GBUtils.saveString(RuntimeEnvironment.getApplication(), "agreenProvince", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.findViewById(GBUtils.getResId(main, "R.id.mainWebview"));
        // Setup waits until showAliPhoneLogin holds a value, so no test opens a login screen
        // before the app has saved it.
        BoxPage.await(() -> !GBUtils.getString(main, "showAliPhoneLogin").isEmpty());
    }

    /** The page's clientLogin, and the login screen it opens, built. */
    private LoginActivity clientLogin(String mainLoginType) {
        // mainLoginType "1" opens the password form and "2" the SMS form, as the visibility checks
        // in the tests show.
        BoxPage.call(page, "{\"action\":\"clientLogin\",\"params\":{\"mainLoginType\":\"" + mainLoginType + "\"}}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Taps a view the way a finger can: only when it is enabled. */
    private static void tap(View view) {
        // View.performClick runs the listener even on a disabled view. This check is what makes
        // the tap match what a finger can do.
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        // Lets work the click posted on the main thread run before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The register screen that the login screen's quick-register link opens, name and password typed in. */
    private static RegisterActivity registerScreen(LoginActivity login, String userName, String password) {
        tap(login.findViewById(R.id.tv_quick_register));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        type(register, R.id.et_user_name, userName);
        type(register, R.id.et_password, password);
        type(register, R.id.et_password_rep, password);
        return register;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void awaitToast(String text) throws InterruptedException {
        // Server answers arrive later, so the toast is polled for, not read once.
        BoxPage.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private JSONObject awaitCallback(String action) throws Exception {
        return BoxPage.awaitCallback(page, action).getJSONObject("params").getJSONObject("data");
    }

    @Test
    public void passwordLoginReachesThePageAndKeepsTheAccountForThePicker() throws Exception {
        // The account is created straight on the server, so only the login path goes through the
        // screens.
        BoxPage.post("/v1/user/register", "userName=player01&password=secret123");
        LoginActivity login = clientLogin("1");
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
        type(login, R.id.et_phone_user, "player01");
        type(login, R.id.et_password, "secret123");
        // ll_cb is the agreement box. Without it, submit stops at the privacy toast before any
        // request is sent.
        tap(login.findViewById(R.id.ll_cb));
        tap(login.findViewById(R.id.tv_submit_login));
        JSONObject data = awaitCallback("accountPasswordLogined");
        assertEquals("player01", data.getString("userName"));
        assertTrue(login.isFinishing());

        // the next login screen offers the saved account: a tap fills it, the mark deletes it
        LoginActivity again = clientLogin("1");
        // rl_close_pop opens the saved-account list only once an account has been saved by a
        // successful login.
        tap(again.findViewById(R.id.rl_close_pop));
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_login_history);
        // The popup's RecyclerView has no children until it is measured and laid out, and nothing
        // lays it out here.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1000);
        assertEquals(1, list.getChildCount());
        assertEquals("player01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        tap(list.getChildAt(0));
        assertEquals("player01", text(again, R.id.et_phone_user));
        assertEquals("secret123", text(again, R.id.et_password));
        assertFalse(popup.isShowing());

        // Deleting the last saved account leaves loginRecoder as "[]" and hides the toggle. An
        // account that was never saved reads "" instead.
        tap(list.getChildAt(0).findViewById(R.id.rl_show_user));
        assertEquals("[]", GBUtils.getString(again, "loginRecoder"));
        assertEquals(View.GONE, again.findViewById(R.id.rl_close_pop).getVisibility());
    }

    @Test
    public void passwordLoginRefusalsStayOnTheScreen() throws Exception {
        BoxPage.post("/v1/user/register", "userName=player02&password=secret123");
        LoginActivity login = clientLogin("1");
        type(login, R.id.et_phone_user, "player02");
        type(login, R.id.et_password, "wrong999");
        tap(login.findViewById(R.id.tv_submit_login));
        // The agreement check runs before any request, so this toast is there at once and needs no
        // waiting.
        assertEquals("请先阅读隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        tap(login.findViewById(R.id.ll_cb));
        tap(login.findViewById(R.id.tv_submit_login));
        // A refused password keeps the screen open, sends the page nothing and saves no account.
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(BoxPage.lastCallback(page));
        assertEquals("", GBUtils.getString(login, "loginRecoder"));
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        LoginActivity login = clientLogin("2");
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_code).getVisibility());
        TextView send = login.findViewById(R.id.tv_send_code);
        // The send button stays disabled until a phone number is typed.
        assertFalse(send.isEnabled());
        type(login, R.id.et_phone_no, "13800138000");
        tap(send);
        awaitToast("验证码发送成功");
        // While the countdown runs the button shows seconds left and cannot be tapped again.
        assertTrue(text(login, R.id.tv_send_code).endsWith("秒后重试"));
        assertFalse(send.isEnabled());
        tap(login.findViewById(R.id.ll_cb));

        // Picks a code sure to differ from the one sent: "111111" if the server sent "000000",
        // otherwise "000000".
        type(login, R.id.et_code, "000000".equals(BoxServer.lastSmsCode("13800138000")) ? "111111" : "000000");
        tap(login.findViewById(R.id.tv_submit_login));
        awaitToast("验证码错误或已过期");
        assertFalse(login.isFinishing());

        // once the countdown ends the button sends a new code
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("发送验证码", text(login, R.id.tv_send_code));
        tap(send);
        awaitToast("验证码发送成功");
        type(login, R.id.et_code, BoxServer.lastSmsCode("13800138000"));
        tap(login.findViewById(R.id.tv_submit_login));
        JSONObject data = awaitCallback("accountPasswordLogined");
        assertEquals("13800138000", data.getString("phone"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksLocallyThenReachesThePage() throws Exception {
        LoginActivity login = clientLogin("1");
        RegisterActivity register = registerScreen(login, "newplayer", "abcdef");
        tap(register.findViewById(R.id.tv_submit_register));
        // "abcdef" has no digit and is refused on the phone. "abc123" passes, 6 characters with
        // letters and digits, but the repeat field still holds "abcdef".
        assertEquals("密码需要6-20位数字+字母", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password, "abc123");
        tap(register.findViewById(R.id.tv_submit_register));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password_rep, "abc123");
        tap(register.findViewById(R.id.tv_submit_register));
        assertEquals("请先阅读隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        tap(register.findViewById(R.id.ll_cb));
        tap(register.findViewById(R.id.tv_submit_register));
        JSONObject data = awaitCallback("accountPasswordRegister");
        assertEquals("newplayer", data.getString("userName"));
        assertTrue(register.isFinishing());
        // A successful registration also closes the login screen that opened it.
        assertTrue(login.isFinishing());

        // the same name again is refused by the server
        LoginActivity login2 = clientLogin("1");
        RegisterActivity again = registerScreen(login2, "newplayer", "xyz789");
        tap(again.findViewById(R.id.ll_cb));
        tap(again.findViewById(R.id.tv_submit_register));
        awaitToast("该账号已被注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void resetPasswordRefusedCodeGivesTheButtonBack() throws Exception {
        LoginActivity login = clientLogin("1");
        // On the password form this view reads "忘记密码" and opens the reset screen, not a code
        // request.
        tap(login.findViewById(R.id.tv_send_code));
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_phone, "13700137000");
        tap(reset.findViewById(R.id.tv_send_code));
        awaitToast("该手机号未绑定账号");
        // A refused number gives the button back with its first label, with no countdown.
        assertEquals("发送验证码", text(reset, R.id.tv_send_code));
        assertTrue(reset.findViewById(R.id.tv_send_code).isEnabled());
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        // Logging in by phone once ties the number to an account. Without it, the reset is refused
        // as in the test above.
        BoxPage.post("/v1/user/sendPhoneCode", "phone=13900139000&type=1");
        BoxPage.post("/v1/user/loginByPhone", "phone=13900139000&code=" + BoxServer.lastSmsCode("13900139000"));
        LoginActivity login = clientLogin("1");
        assertEquals("忘记密码", text(login, R.id.tv_send_code));
        tap(login.findViewById(R.id.tv_send_code));
        Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        type(reset, R.id.et_phone, "13900139000");
        tap(reset.findViewById(R.id.tv_send_code));
        awaitToast("验证码发送成功");
        assertTrue(text(reset, R.id.tv_send_code).endsWith("秒后重试"));
        // The login screen stays open under the reset screen.
        assertFalse(login.isFinishing());

        type(reset, R.id.et_code, "000000".equals(BoxServer.lastSmsCode("13900139000")) ? "111111" : "000000");
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_rep, "newpass2");
        tap(reset.findViewById(R.id.tv_submit_reset_password));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_password_rep, "newpass1");
        tap(reset.findViewById(R.id.tv_submit_reset_password));
        awaitToast("验证码错误或已过期");

        // once the countdown ends the button sends a new code
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        tap(reset.findViewById(R.id.tv_send_code));
        awaitToast("验证码发送成功");
        type(reset, R.id.et_code, BoxServer.lastSmsCode("13900139000"));
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_rep, "newpass1");
        tap(reset.findViewById(R.id.tv_submit_reset_password));
        awaitToast("密码修改成功");
        // A successful reset clears the code field.
        assertEquals("", text(reset, R.id.et_code));
        // The new password works with the phone number as userName.
        assertTrue(BoxPage.post("/v1/user/loginByUserName", "userName=13900139000&password=newpass1").getBoolean("status"));
    }

    @Test
    public void noAnswerOrAGatewayPageGivesTheScreensBack() throws Exception {
        // All the screens are opened while the server still answers. Only the taps come after it
        // stops.
        LoginActivity sms = clientLogin("2");
        type(sms, R.id.et_phone_no, "13800138000");
        LoginActivity login = clientLogin("1");
        tap(login.findViewById(R.id.tv_send_code));
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_phone, "13800138000");
        RegisterActivity register = registerScreen(login, "gateplayer", "abc123");
        tap(register.findViewById(R.id.ll_cb));

        // no answer at all: each send-code button comes back
        BoxServer.stop();
        for (Activity screen : new Activity[]{sms, reset}) {
            // Each screen shows the same text, so the old toast is cleared first, or the wait
            // would pass on the previous screen's one.
            ShadowToast.reset();
            tap(screen.findViewById(R.id.tv_send_code));
            awaitToast("网络异常，请检查您的网络环境");
            assertEquals("发送验证码", text(screen, R.id.tv_send_code));
            assertTrue(screen.findViewById(R.id.tv_send_code).isEnabled());
        }

        // a gateway's own page in place of the server's answer
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] html = "<html>Wi-Fi</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        gateway.start();
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        try {
            ShadowToast.reset();
            tap(reset.findViewById(R.id.tv_send_code));
            awaitToast("网络异常，请检查您的网络环境");
            assertEquals("发送验证码", text(reset, R.id.tv_send_code));
            ShadowToast.reset();
            tap(register.findViewById(R.id.tv_submit_register));
            awaitToast("网络异常，请检查您的网络环境");
            // A failed register request leaves the register screen open.
            assertFalse(register.isFinishing());
        } finally {
            gateway.stop(0);
        }
    }
}
