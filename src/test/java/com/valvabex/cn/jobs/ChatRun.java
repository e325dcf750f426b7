/*
 * Sets up every chat test before it runs: the media player gets a media info provider so the
 * notification ring can play, the greenDAO tables are rebuilt empty and the session cache is
 * cleared, and the receive util is logged out. It also provides a clock-advancing wait, view-text
 * collection and a stored-status lookup. Peer is a java-websocket client that plays user B. It
 * records every non-pong frame in seen, and next and ack each remove the first match, so each
 * frame is consumed once.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.im.util.IMReceiveMessageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.gen.DaoMaster;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the chat job tests: an empty local database, a silent notification ring, and user B on the relay. */
public abstract class ChatRun extends AppRun {

    @Before
    public void notificationSound() {
        // Every data source gets an empty MediaInfo, so ShadowMediaPlayer can prepare the app's
        // ring in every test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Before
    public void emptyLocalDb() {
        // the DB helpers keep one static session for the whole run, and user ids repeat after the server's reset
        org.greenrobot.greendao.database.Database db = DBHelper.getDaoMaster(app).getDatabase();
        // Drop and create both tolerate missing or existing tables, so this works on the first
        // test and every later one.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, true);
        // Clearing the session's identity scope keeps entities cached in an earlier test from
        // being returned for a repeated id.
        DBHelper.getDaoSession(app).clear();
        // Resets the receive util's singleton state between tests.
        IMReceiveMessageUtil.getInstance().logout();
    }

    /** As waitFor, with the main looper's clock running along, so delayed posts (socket status, offline pull) come due. */
    protected static void waitRunning(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock 50 ms before checking; a post delayed by 500
            // ms comes due on the tenth poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    protected static void collect(View v, StringBuilder s) {
        // A TextView's text is added with a newline, and any ViewGroup is walked depth first, so
        // the result follows the view tree's order.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), s);
        }
    }

    protected String status(String msgId) {
        // Null when the app has stored no message with that id yet, which the status waits treat
        // as "not yet".
        DBChatMessage m = DBChatHelper.queryByMsgId(app, msgId);
        return m == null ? null : m.getStatus();
    }

    protected static Peer connect(JsonObject login) throws InterruptedException {
        // Takes token and user_id from a register or login answer; the token goes into the socket
        // URI's query.
        Peer p = new Peer(login.get("token").getAsString(), login.get("user_id").getAsString());
        // connectBlocking returns false if the handshake fails, which fails the test here.
        assertTrue("peer connects", p.connectBlocking());
        return p;
    }

    /** User B: a plain client of the relay. */
    /** User B: a plain client of the relay. */
    static class Peer extends WebSocketClient {
        /**
         * B's user id, also the prefix of every message id B sends.
         */
        final String id;
        final String token;
        /**
         * Written in onClose on the client's thread and polled by the test thread, hence volatile.
         */
        volatile int closeCode;
        /**
         * The socket thread adds while the test thread iterates and removes; a copy-on-write list
         * lets both happen without locking.
         */
        final List<JsonObject> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        Peer(String token, String id) {
            super(URI.create("ws://127.0.0.1:" + BackendServer.wsPort() + "?token=" + token));
            this.id = id;
            this.token = token;
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) {
            JsonObject o = JsonParser.parseString(m).getAsJsonObject();
            // Heartbeat pongs are dropped, so seen only holds frames that next and ack look for.
            if (!o.has("ope") || !"pong".equals(o.get("ope").getAsString())) seen.add(o);
        }
        @Override public void onClose(int code, String reason, boolean remote) { closeCode = code; }
        @Override public void onError(Exception ex) { }

        /** Sends a message as the app does; returns its id. */
        String send(String toId, String ope, String type, JsonObject body) {
            // B's id, an underscore and the nano clock, unique within one run; callers keep it to
            // match acks and stored rows.
            String msgId = id + "_" + System.nanoTime();
            JsonObject m = new JsonObject();
            m.addProperty("id", msgId);
            m.addProperty("time", System.currentTimeMillis());
            m.addProperty("toId", toId);
            m.addProperty("ope", ope);
            m.addProperty("type", type);
            m.add("body", body);
            // Every frame Peer sends has isPrivate 0.
            m.addProperty("isPrivate", 0);
            // Sends the JSON text on B's socket.
            send(m.toString());
            return msgId;
        }

        String text(String toId, String content) {
            JsonObject body = new JsonObject();
            body.addProperty("content", content);
            // A direct text to one user: ope "friend", type "text".
            return send(toId, "friend", "text", body);
        }

        /** The first message of this type not taken before (the main looper runs meanwhile). */
        JsonObject next(String type) {
            // A one-slot array lets the polling lambda hand out the frame it took.
            JsonObject[] found = new JsonObject[1];
            waitFor("B receives " + type, () -> {
                for (JsonObject o : seen) {
                    if (type.equals(str(o, "type"))) {
                        // Removing the frame means a later call will not return it again;
                        // iteration stops right after.
                        seen.remove(o);
                        found[0] = o;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** The receipt (ack_received) for one of B's messages with the given status. */
        JsonObject ack(String msgId, String status) {
            JsonObject[] found = new JsonObject[1];
            waitFor("B gets status " + status + " of " + msgId, () -> {
                for (JsonObject o : seen) {
                    // Type, original_id and status must all match, so a status "1" receipt is
                    // never taken when "2" is asked for.
                    if ("ack_received".equals(str(o, "type")) && msgId.equals(str(o, "original_id"))
                            && status.equals(str(o, "status"))) {
                        seen.remove(o);
                        found[0] = o;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** B's client confirms a received message: "1" delivered, "2" read. */
        void receipt(JsonObject message, String status) {
            String msgId = message.get("id").getAsString();
            JsonObject r = new JsonObject();
            // The receipt's own id is the message id plus "_rep"; original_id tells A's app which
            // message to update.
            r.addProperty("id", msgId + "_rep");
            r.addProperty("original_id", msgId);
            r.addProperty("time", System.currentTimeMillis());
            // Sent back to the message's sender, with the same ope so the relay routes it like the
            // original.
            r.addProperty("toId", message.get("fromId").getAsString());
            r.addProperty("type", "ack_received");
            r.addProperty("status", status);
            r.addProperty("ope", message.get("ope").getAsString());
            r.addProperty("isPrivate", 0);
            send(r.toString());
        }
    }

    protected static String str(JsonObject o, String key) {
        // Gives "" for a missing or non-primitive value, so the equals checks in next and ack
        // never throw.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }
}
