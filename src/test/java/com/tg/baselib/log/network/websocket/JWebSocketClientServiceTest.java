package com.tg.baselib.log.network.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.IBaseEvent;
import com.tg.baselib.event.SocketStatus;
import com.tg.baselib.event.base.AckReceivedEvent;
import com.tg.baselib.event.base.IMMessageEvent;
import com.tg.baselib.event.base.TokenBeOverdueEvent;
import com.tg.commonlibrary.preferences.UserPreferences;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The IM socket service against a websocket server on the loopback port it dials (8878): the
 * token in the URL, the status on open, acks for a received message, and close codes.
 */
@RunWith(RobolectricTestRunner.class)
public class JWebSocketClientServiceTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server, which is
     * started in setUp and stopped in tearDown.
     */
    private final Server server = new Server();
    /**
     * A copy-on-write list, because events are appended from other threads while the test thread
     * streams over it.
     */
    private final List<IBaseEvent> events = new CopyOnWriteArrayList<>();
    private Disposable subscription;
    private ServiceController<JWebSocketClientService> controller;

    static class Server extends WebSocketServer {
        final BlockingQueue<String> opened = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Set on the server's thread in onOpen and read by the test thread, hence volatile.
         */
        volatile WebSocket conn;

        Server() {
            super(new InetSocketAddress("127.0.0.1", 8878));
            // Lets the next test bind port 8878 again straight after the previous server stopped.
            setReuseAddr(true);
        }

        @Override public void onOpen(WebSocket c, ClientHandshake handshake) {
            conn = c;
            opened.add(handshake.getResourceDescriptor());
        }

        @Override public void onMessage(WebSocket c, String message) {
            try {
                JSONObject json = new JSONObject(message);
                // Heartbeat pings are dropped, so received holds only the frames the tests assert
                // on; a frame that is not JSON throws an AssertionError carrying its text.
                if (!"ping".equals(json.optString("ope"))) received.add(json);
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        }

        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) { }

        @Override public void onError(WebSocket c, Exception ex) { }

        @Override public void onStart() {
            started.countDown();
        }
    }

    /**
     * Polls every 20 ms on the real clock and gives up after 5 s, because the socket works on its
     * own threads, which the Robolectric looper does not drive.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Returns the earliest collected event of the type, so tests clear events first when an older
     * one could match.
     */
    private <E> E event(Class<E> type) throws InterruptedException {
        await(type.getSimpleName(), () -> events.stream().anyMatch(type::isInstance));
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // The service must not dial before the port is bound, or the connection would be refused.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        Context app = RuntimeEnvironment.getApplication();
        BaseLibConfig.init(app);
        UserPreferences.init(app);
        UserPreferences.setLoginToken("tok-1");
        UserPreferences.setUserId("me");
        // Subscribes before the service is built, so the status events sent while connecting are
        // captured as well.
        subscription = EventBus.getDefault().observe().subscribe(events::add);

        controller = Robolectric.buildService(JWebSocketClientService.class,
                new Intent().putExtra(JWebSocketClientService.EXTRA_ANCHOR_ID, "tok-1")).create().startCommand(0, 1);
        // The handshake path must carry the token "tok-1" as a query parameter.
        assertEquals("/?token=tok-1", server.opened.poll(5, TimeUnit.SECONDS));
        await("open", () -> JWebSocketClientService.WS_STATUS == 2);
        Thread.sleep(200); // onOpen restarts the heartbeat after a logout of an earlier test
        shadowOf(Looper.getMainLooper()).idle(); // first heartbeat tick, while open
    }

    @After
    public void tearDown() throws Exception {
        subscription.dispose();
        JWebSocketClientService.logout();
        controller.destroy();
        server.stop(1000);
    }

    @Test
    public void openBroadcastsConnectingThenOpen() {
        // The first status broadcast is 1 (connecting); the looper is then idled for a second so
        // that queued work runs before the last status, 2, is read.
        assertEquals(1, ((SocketStatus) events.stream().filter(e -> e instanceof SocketStatus).findFirst().get()).status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SocketStatus last = null;
        for (IBaseEvent e : events) if (e instanceof SocketStatus) last = (SocketStatus) e;
        assertEquals(2, last.status);
        assertTrue(JWebSocketClientService.client.isOpen());
    }

    @Test
    public void messageIsPostedAndAcknowledged() throws Exception {
        // The body field is itself a JSON string, hence the double escaping here and the second
        // parse of body below.
        server.conn.send("{\"id\":\"m1\",\"type\":\"text\",\"ope\":\"friend\",\"fromId\":\"u2\",\"toId\":\"me\","
                + "\"status\":\"0\",\"body\":\"{\\\"text\\\":\\\"hi\\\"}\"}");
        JSONObject posted = new JSONObject(event(IMMessageEvent.class).getMessage());
        assertEquals("m1", posted.getString("id"));
        assertEquals("hi", new JSONObject(posted.getString("body")).getString("text"));

        // The client answers with two frames in either order, so they are told apart by type:
        // ack_client echoes the id and fromId, and ack_received carries "m1_rep", the original id,
        // the sender as toId and status "1".
        JSONObject first = server.received.poll(5, TimeUnit.SECONDS);
        JSONObject second = server.received.poll(5, TimeUnit.SECONDS);
        JSONObject read = "ack_client".equals(first.getString("type")) ? first : second;
        JSONObject ack = read == first ? second : first;
        assertEquals("m1", read.getString("id"));
        assertEquals("u2", read.getString("fromId"));
        assertEquals("ack_received", ack.getString("type"));
        assertEquals("m1_rep", ack.getString("id"));
        assertEquals("m1", ack.getString("original_id"));
        assertEquals("u2", ack.getString("toId"));
        assertEquals("1", ack.getString("status"));

        // a receipt from the server is posted as AckReceivedEvent, not as a message
        events.clear();
        // A receipt from the server; the test expects it to be acknowledged with ack_client under
        // the receipt's own id, and its time to arrive as a long.
        server.conn.send("{\"id\":\"m0_rep\",\"original_id\":\"m0\",\"type\":\"ack_received\",\"ope\":\"friend\","
                + "\"fromId\":\"u2\",\"toId\":\"u2\",\"status\":\"2\",\"time\":1700000000000}");
        AckReceivedEvent receipt = event(AckReceivedEvent.class);
        assertEquals("m0", receipt.getOriginal_id());
        assertEquals("2", receipt.getStatus());
        assertEquals(1700000000000L, receipt.getTime());
        JSONObject readReceipt = server.received.poll(5, TimeUnit.SECONDS);
        assertEquals("ack_client", readReceipt.getString("type"));
        assertEquals("m0_rep", readReceipt.getString("id"));
        assertTrue(events.stream().noneMatch(e -> e instanceof IMMessageEvent));
    }

    @Test
    public void close1002ReportsLoginElsewhereAndDoesNotReconnect() throws Exception {
        // Close code 1002 must produce a TokenBeOverdueEvent; 2.5 s of looper time, more than the
        // 2 s reconnect delay of other codes, and 1 s of real waiting must bring no new handshake.
        server.conn.close(1002, "kicked");
        assertEquals("账号在其它地方登录了", event(TokenBeOverdueEvent.class).msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(server.opened.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void otherCloseCodeReconnectsAfterTwoSeconds() throws Exception {
        server.conn.close(1001, "going away");
        await("closed", () -> JWebSocketClientService.WS_STATUS == 0);
        // The socket's thread schedules the reconnect just after the status drops, so the clock
        // moves on in steps until the server sees the new connection.
        long closed = SystemClock.uptimeMillis();
        String reopened = null;
        // At most 50 rounds of 100 ms looper time plus a 100 ms real wait, about 5 s on the looper
        // clock, before the assertion fails.
        for (int i = 0; i < 50 && reopened == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reopened = server.opened.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(reopened);
        // The reconnect must not come earlier than 2000 ms of looper time after the close.
        assertTrue(SystemClock.uptimeMillis() - closed >= 2000);
    }
}
