package com.valvabex.cn.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.login.LoginActivity;
import com.google.gson.JsonObject;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.oss.TXOssManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the job tests: the backend replacement on loopback, fresh for each test, and the app under
 * Robolectric from its Application class; helpers to wait for answers, drive screens and set up a
 * second user straight on the server.
 */
public abstract class AppRun {
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected ServiceController<JWebSocketClientService> socket;
    protected Application app;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // The server is started in every test and stopped in stopApp; reset runs after start so it
        // acts on the server this test talks to.
        BackendServer.start();
        BackendServer.reset();
        // The Application Robolectric built for this test; launch and serveSocket address their
        // intents to it.
        app = RuntimeEnvironment.getApplication();
        // UserPreferences keeps the first test's preferences in a static: wipe what an earlier test stored.
        UserPreferences.release();
        // the storage credentials of an earlier test's server are void: a fresh process has no TXOssManager yet
        java.lang.reflect.Field manager = TXOssManager.class.getDeclaredField("ossManager");
        // The field is static, so the target is null; setAccessible lets the write through
        // whatever its access modifier is.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stopApp() throws InterruptedException {
        // answers still on their way land while the screens are alive, not in the next test
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        // Every launched screen goes through pause, stop and destroy in the order Android uses.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        JWebSocketClientService.logout();
        if (socket != null) {
            socket.destroy();
        }
        // The server stops last, after the screens and the socket service are gone.
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds; answers come on OkHttp threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is ten seconds of wall time. The looper is drained before every check, so
        // work posted by OkHttp callbacks has run when the condition is read.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an AssertionError, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
        // fail throws, so a timeout never returns to the caller.
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a tall screen, so every row it holds is bound and can be read. */
    protected static void layOut(View list) {
        // Both sizes are EXACTLY. A RecyclerView binds only the rows that fit, so a height of 4000
        // lets every row a test reads get a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume. The controller is kept so
        // stopApp can tear it down.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(app, type));
    }

    /** Starts the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Activity from, Class<A> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second follow from the same
        // screen sees the next start or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        // Only the class name is checked; extras and flags are not compared.
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        // The real intent is reused, so its extras reach the new screen.
        return launch(expected, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The message names the numeric id, since the view lookup gave nothing.
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs the main-thread work the click posted before the caller checks anything.
        idle();
    }

    /** Logs in through LoginActivity, as the guide's jump leads there; returns the MainActivity it opens. */
    protected MainActivity logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, password);
        click(login, R.id.bt_login);
        return enterMain(login);
    }

    /** Waits for the login to open the main screen, then opens it with the socket service it binds. */
    protected MainActivity enterMain(LoginActivity login) {
        // peek leaves the intent queued, so follow can still take it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The binder must be registered before MainActivity is created, or its bind finds no
        // service.
        serveSocket(UserPreferences.getLoginToken());
        return follow(login, MainActivity.class);
    }

    /** The socket service MainActivity binds, created as Android would (Robolectric binds nothing by itself). */
    protected void serveSocket(String token) {
        // The login token travels as EXTRA_ANCHOR_ID.
        Intent bind = new Intent(app, JWebSocketClientService.class).putExtra(JWebSocketClientService.EXTRA_ANCHOR_ID, token);
        socket = Robolectric.buildService(JWebSocketClientService.class, bind).create();
        // From here on, a bindService for this component receives the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JWebSocketClientService.class), socket.get().onBind(bind));
    }

    /** Calls the backend's facade as another client would (a second user, or set-up). */
    protected static JsonObject call(String token, String busiType, String actionType, Map<String, ?> data) {
        // Any failure, including an HTTP error status that makes getInputStream throw, becomes an
        // AssertionError.
        try {
            Gson gson = new Gson();
            JsonObject body = new JsonObject();
            body.addProperty("busiType", busiType);
            body.addProperty("actionType", actionType);
            body.add("busiData", gson.toJsonTree(data));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.httpPort() + "/facade/do").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Anonymous calls such as getCode, sign or a second login send no token header.
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            // Marks the call as an android client; pcLogin sends "pc" instead.
            c.setRequestProperty("osType", "android");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** x asks y to be friends on the server, and y agrees to every open request. */
    protected static void befriend(JsonObject x, JsonObject y) {
        String yTok = y.get("token").getAsString();
        // y's token answers the request. Every request still open (is_agree "0") is agreed, not
        // only the one from x.
        call(x.get("token").getAsString(), "friend", "addFriend", Map.of("userId", y.get("user_id").getAsString(), "content", "", "remark", ""));
        for (JsonElement e : call(yTok, "friend", "requestList", Map.of()).getAsJsonObject("result").getAsJsonArray("data")) {
            if ("0".equals(e.getAsJsonObject().get("is_agree").getAsString())) {
                call(yTok, "friend", "request", Map.of("requestId", e.getAsJsonObject().get("id").getAsString(), "is_agree", "1"));
            }
        }
    }

    /** Registers a user on the server with the code it printed; returns the login answer. */
    protected static JsonObject register(String phone, String password) {
        // getCode makes the server issue a code, and lastCode reads that same code back for sign.
        call(null, "user", "getCode", Map.of("phone", phone));
        JsonObject answer = call(null, "user", "sign", Map.of("phone", phone, "password", password,
                "code", BackendServer.lastCode(phone), "countryCode", "86"));
        // A code of 0 in the answer is taken as success; anything else fails the test, with the
        // whole answer in the message.
        if (answer.get("code").getAsInt() != 0) {
            fail("sign refused: " + answer);
        }
        return answer.getAsJsonObject("result");
    }
}
