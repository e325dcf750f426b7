/*
 * Robolectric tests that drive the start-up screens by typing into their fields and clicking their
 * views. Each outcome is then checked in the app's stored preferences and in BackendServer's
 * sessions, users, relay and printed verification codes. Each test registers or types its own
 * phone number, 13600000001 to 13600000006. Results that depend on a server reply are polled with
 * waitFor. Checks made purely on the screen, such as the empty-field hints, are asserted right
 * after the click. The private helpers at the end cover starting from the launcher intent, the
 * guide's timed paging, the two-step register form, handing activity results back, and finding
 * views by their text.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.GuideActivity;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.home.MainFragment;
import com.valvabex.cn.login.CountryCodeActivity;
import com.valvabex.cn.login.LoginActivity;
import com.valvabex.cn.login.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/**
 * The program's start: the guide's jump to the login or the main screen, logging in, registering
 * with the code the server printed, and resetting a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppRun {

    @Test
    public void guideJumpsToLoginWithoutSessionAndToConnectedMainWithOne() {
        GuideActivity guide = startFromLauncher();
        jump(guide);
        // With no login token stored yet, the guide's first started activity must be
        // LoginActivity.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("back on the login screen does not return to the guide", guide.isFinishing());

        JsonObject login = register("13600000001", "secret01");
        String token = login.get("token").getAsString();
        String userId = login.get("user_id").getAsString();
        // Saving the registered token and user id as a login would puts a session in the
        // preferences, so the second pass through the guide is expected to reach MainActivity
        // instead of the login screen.
        UserPreferences.setLoginToken(token);
        UserPreferences.setUserId(userId);
        serveSocket(token);
        guide = startFromLauncher();
        jump(guide);
        MainActivity main = follow(guide, MainActivity.class);

        // The main screen is expected to start JWebSocketClientService, passing the login token
        // under EXTRA_ANCHOR_ID.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(JWebSocketClientService.class.getName(), bound.getComponent().getClassName());
        assertEquals(token, bound.getStringExtra(JWebSocketClientService.EXTRA_ANCHOR_ID));
        // The relay seeing the user online and the stored profile naming the user both follow
        // server round trips, so they are polled rather than asserted at once.
        waitFor("the relay to see the user", () -> BackendServer.relay().online(userId, false));
        waitFor("the profile and the file base URL", () -> UserPreferences.getUserInfo().contains(userId)
                && !AppPreferences.getOssurl(main).isEmpty());
        // The file base URL must point at the /oss/files/ path of the local server, on the port
        // BackendServer reports.
        assertTrue(AppPreferences.getOssurl(main).startsWith("http://127.0.0.1:" + BackendServer.httpPort() + "/oss/files/"));
        assertEquals(2, JWebSocketClientService.WS_STATUS);
    }

    @Test
    public void logInOpensMainWithTabsAndStoresSession() {
        JsonObject registered = register("13600000002", "secret02");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, "13600000002");
        type(login, R.id.et_pass, "secret02");
        click(login, R.id.bt_login);
        MainActivity main = enterMain(login);

        String token = UserPreferences.getLoginToken();
        // The stored token must be a live session on the server, not just any string.
        assertNotNull(BackendServer.state().sessions.get(token));
        assertEquals(registered.get("user_id").getAsString(), UserPreferences.getUserId());
        assertEquals("13600000002", AppPreferences.getLoginphone(main));
        // The first entry of the saved login-user list must carry the same token.
        assertEquals(token, UserPreferences.getLoginUserInfo(main).get(0).token);
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        // The tabs open on the conversation tab; clicking tab_me and idling the main looper must
        // switch to TAB_ME.
        assertEquals(MainFragment.TAB_CONVERSATION, tabs.getCurrentTab());
        assertNotNull(tabs.getFragment());
        main.findViewById(R.id.tab_me).performClick();
        idle();
        assertEquals(MainFragment.TAB_ME, tabs.getCurrentTab());
    }

    @Test
    public void wrongPasswordShowsServersMessageAndEmptyFieldsAskNothing() {
        register("13600000003", "secret03");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, "13600000003");
        type(login, R.id.et_pass, "wrong-pass");
        click(login, R.id.bt_login);
        // The toast must carry the server's refusal text, which only appears after the reply,
        // hence the polling.
        waitFor("the refusal", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserPreferences.isLoggedIn());

        // An empty password is caught on the screen: its hint is shown and nothing reaches the
        // server, whose refusal would follow as a second toast.
        type(login, R.id.et_pass, "");
        click(login, R.id.bt_login);
        assertEquals("请输入密码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // With the phone emptied and the password filled again, the phone check shows its own hint
        // instead.
        type(login, R.id.et_phone, "");
        type(login, R.id.et_pass, "secret03");
        click(login, R.id.bt_login);
        assertEquals("请输入手机号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Gives any request that might have gone out 300 ms to come back before counting.
        sleepAndIdle();
        // Three toasts in all (the server's refusal and the two hints) show that neither
        // empty-field click reached the server.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithPrintedCodeThenLogIn() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_country_code);
        CountryCodeActivity picker = follow(login, CountryCodeActivity.class);
        clickText(picker, "中国香港");
        // The picker sets RESULT_OK on a pick; returnResult hands it to the login screen, whose
        // country code must then read +852.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnResult(login, picker);
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());

        click(login, R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // BackendServer::lastCode supplies the code the server printed for this phone, as a user
        // reading it would.
        fillRegister(register, "13600000004", BackendServer::lastCode, "secret04");
        waitFor("registration", register::isFinishing);
        assertNotNull(BackendServer.state().userByPhone("13600000004"));
        // Returning the register screen's result must fill the login screen's phone field with the
        // new number.
        returnResult(login, register);
        assertEquals("13600000004", ((TextView) login.findViewById(R.id.et_phone)).getText().toString());

        type(login, R.id.et_pass, "secret04");
        click(login, R.id.bt_login);
        enterMain(login);
        assertTrue(UserPreferences.isLoggedIn());
    }

    @Test
    public void wrongCodeIsRefusedAndRegistersNobody() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Asking for a code with the phone empty is refused on the screen, so no code is printed.
        click(register, R.id.tv_send_code);
        assertEquals("请输入手机号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendServer.printedCodes().isEmpty());
        // The code function always differs from the printed code: 111111 when 000000 was printed,
        // otherwise 000000.
        fillRegister(register, "13600000005", phone -> "000000".equals(BackendServer.lastCode(phone)) ? "111111" : "000000", "secret05");
        waitFor("the refusal", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
        assertNull(BackendServer.state().userByPhone("13600000005"));
    }

    @Test
    public void forgottenPasswordSetsNewOneThatLogsIn() {
        register("13600000006", "secret06");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        RegisterActivity reset = follow(login, RegisterActivity.class);
        // tv_forget_pwd opens RegisterActivity too; filled the same way, it sets a new password
        // for the already registered phone.
        fillRegister(reset, "13600000006", BackendServer::lastCode, "newpass06");
        waitFor("the reset", reset::isFinishing);
        assertEquals("修改成功，请重新登录", String.valueOf(ShadowToast.getTextOfLatestToast()));
        returnResult(login, reset);

        // The phone is not typed again: the login relies on the number handed back by the reset
        // screen.
        type(login, R.id.et_pass, "secret06");
        click(login, R.id.bt_login);
        waitFor("the old password refused", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(login, R.id.et_pass, "newpass06");
        click(login, R.id.bt_login);
        enterMain(login);
    }

    /**
     * Starts the guide through the package's launch intent, after checking that this intent
     * targets GuideActivity, so the app's real entry point is tested.
     */
    private GuideActivity startFromLauncher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        return launch(GuideActivity.class, launch);
    }

    /** Lets the guide page to its last image, where the jump button shows, and presses it. */
    private static void jump(GuideActivity guide) {
        // Advances the main looper by 20 simulated seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The button is found by the guide_jump string's text rather than by an id.
        View button = findText(guide.getWindow().getDecorView(), guide.getString(R.string.guide_jump));
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    /** Both steps of RegisterActivity: phone and the code (asked for), then password twice and the agreement. */
    private static void fillRegister(RegisterActivity screen, String phone, java.util.function.Function<String, String> code, String password) {
        type(screen, R.id.et_phone, phone);
        // Counting the printed codes before the click lets the wait below tell a new code from
        // earlier ones.
        int printed = BackendServer.printedCodes().size();
        click(screen, R.id.tv_send_code);
        waitFor("the printed code", () -> BackendServer.printedCodes().size() > printed);
        type(screen, R.id.et_code, code.apply(phone));
        // pw_ll must be visible right after this first click, showing the form moved to its
        // password step; the wrong-code test reaches this step too.
        click(screen, R.id.bt_register);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pw_ll).getVisibility());
        type(screen, R.id.et_pass, password);
        type(screen, R.id.et_pass_confirm, password);
        // The agreement box is checked before the second click that submits.
        click(screen, R.id.cb_register);
        click(screen, R.id.bt_register);
    }

    /** Hands the finished screen's result to the one that started it, as Android would. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric matches this request intent to the one the caller started for a result, so
        // it needs to name only the finished screen's class.
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the matched label to the item view directly inside the RecyclerView, since
        // the item takes the click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Depth-first, children in index order; returns the first TextView, buttons included, whose
     * text equals the given text exactly, or null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A real sleep lets replies from outside the main thread arrive before the looper is drained;
     * an interrupt becomes an AssertionError so the test fails instead of going on.
     */
    private static void sleepAndIdle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
