/*
 * Runs HttpUtil.post against a JDK HttpServer on loopback, bound to the port and path of
 * HttpUtil.HOSE_URL. The server returns whatever text the current test put in answer and stores
 * the request body in received. The post helper sends "user"/"getInfo" with {"id":7} and writes
 * the parsed bean, or the failure code and message, into fields. waitFor pumps the main looper
 * until one of those is set. The tests cover code 0 parsed into Person, another code passed to
 * onFail, code 101 posting LoginOutEvent with no callback, and a non-JSON body failing with -11.
 */
package com.tg.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.commonlibrary.preferences.UserPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * HttpUtil.post against a tiny facade on loopback (the port of RetrofitClient.BASE_URL).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * Target of the "result" object: its name and age fields are filled from the JSON keys of the
     * same names.
     */
    public static class Person {
        public String name;
        public int age;
    }

    private HttpServer server;
    /**
     * volatile because the server's handler thread reads answer and writes received, while the
     * test thread does the opposite.
     */
    private volatile String answer;
    private volatile String received;

    /**
     * These stay null until the matching callback runs; waitFor stops as soon as okBean or
     * failCode is set.
     */
    private Person okBean;
    private Integer failCode;
    private String failMessage;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserPreferences.init(app);
        HttpUtil.setContext(app);
        URI uri = URI.create(HttpUtil.HOSE_URL);
        // Retries the bind while the port is still in use, every 200 ms. The 51st failure, at i ==
        // 50, rethrows, so the wait tops out at about 10 seconds.
        for (int i = 0; ; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
                break;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(200);
            }
        }
        // The handler reads the whole request body before replying, so received is set by the time
        // the client has the answer.
        server.createContext(uri.getPath(), exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200 with an exact length, so each outcome depends only on
            // the JSON code in the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) releases the port at once, so the next setUp can bind it again.
        server.stop(0);
    }

    private void post() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", 7);
        HttpUtil.post("user", "getInfo", data, Person.class, new HttpUtil.Responses<Person>() {
            @Override
            public void onResponse(String resultData, Person person) {
                okBean = person;
            }

            @Override
            public void onFail(int code, String message) {
                failCode = code;
                failMessage = message;
            }
        });
    }

    /**
     * Up to 250 rounds of idling the looper and sleeping 20 ms, about 5 seconds in all. It returns
     * early on a bean, a fail code or a set extra flag; on timeout it returns quietly and the
     * test's assertions fail.
     */
    private void waitFor(AtomicBoolean extra) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (okBean != null || failCode != null || (extra != null && extra.get())) return;
            Thread.sleep(20);
        }
    }

    @Test
    public void codeZeroParsesResultIntoTheBean() throws Exception {
        answer = "{\"code\":0,\"message\":\"ok\",\"result\":{\"name\":\"Ann\",\"age\":31}}";
        post();
        waitFor(null);
        assertEquals("Ann", okBean.name);
        assertEquals(31, okBean.age);
        // The request body is a JSON envelope: busiType and actionType from the post arguments,
        // and busiData holding the map.
        JSONObject sent = new JSONObject(received);
        assertEquals("user", sent.getString("busiType"));
        assertEquals("getInfo", sent.getString("actionType"));
        assertEquals(7, sent.getJSONObject("busiData").getInt("id"));
    }

    @Test
    public void nonZeroCodeReachesOnFailWithTheServerMessage() throws Exception {
        answer = "{\"code\":3,\"message\":\"no such user\"}";
        post();
        waitFor(null);
        assertEquals(Integer.valueOf(3), failCode);
        assertEquals("no such user", failMessage);
        assertNull(okBean);
    }

    @Test
    public void code101PostsLogoutAndCallsNothingBack() throws Exception {
        AtomicBoolean loggedOut = new AtomicBoolean();
        // Subscribes to the baselib EventBus for LoginOutEvent; the finally block disposes the
        // subscription so it does not outlive this test.
        Disposable d = EventBus.getDefault().observeEvents(LoginOutEvent.class).subscribe(e -> loggedOut.set(true));
        try {
            answer = "{\"code\":101,\"message\":\"token expired\"}";
            post();
            waitFor(loggedOut);
            assertTrue(loggedOut.get());
            // The extra sleep and idle give any late callback time to arrive, so the null checks
            // show that none came.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(okBean);
            assertNull(failCode);
        } finally {
            d.dispose();
        }
    }

    @Test
    public void badJsonFailsWithMinus11() throws Exception {
        answer = "<html>not json</html>";
        post();
        waitFor(null);
        // A body that is not JSON ends in onFail with code -11 and the message
        // "onResponse:Exception".
        assertEquals(Integer.valueOf(-11), failCode);
        assertEquals("onResponse:Exception", failMessage);
    }
}
