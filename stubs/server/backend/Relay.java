// Stands in for the app's backend: the websocket relay (ws://127.0.0.1:8878?token=...). It
// authenticates by token, stamps fromId and the server time, acks each message to its sender
// (status "0", or "3" when refused), delivers it to the target user or to every other member of
// the target group, routes the receivers' "1"/"2" acks back, and keeps whatever cannot be
// delivered for msg/offlineMsg. Other actions use send(userId, message).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Relay {
    /** Close code the app reads as "account logged in elsewhere" (or token no longer valid). */
    public static final int CLOSE_ELSEWHERE = 1002;

    private final State state;
    /** userId -> open connections (guarded by the State lock). */
    private final Map<String, Set<WebSocket>> conns = new HashMap<>();
    private Server server;

    Relay(State state) {
        this.state = state;
    }

    // ---- API for the actions (call with the State lock held, as actions are)

    /** Sends a message to every connection of the user, or keeps it for msg/offlineMsg when none is open. */
    public void send(String userId, JsonObject message) {
        synchronized (state) {
            boolean sent = false;
            String text = message.toString();
            for (WebSocket c : new ArrayList<>(conns.getOrDefault(userId, Collections.emptySet()))) {
                if (!c.isOpen()) continue;
                try {
                    c.send(text);
                    sent = true;
                } catch (RuntimeException e) {
                    // connection went away meanwhile
                }
            }
            if (!sent) state.storeOffline(userId, message);
        }
    }

    /** True when the user has an open connection (of a PC session when pc is true). */
    public boolean online(String userId, boolean pc) {
        synchronized (state) {
            for (WebSocket c : conns.getOrDefault(userId, Collections.emptySet())) {
                State.Session s = c.getAttachment();
                if (c.isOpen() && (!pc || (s != null && s.pc))) return true;
            }
            return false;
        }
    }

    /** Closes the connections opened with this session's token. */
    public void kick(State.Session session, int code, String reason) {
        synchronized (state) {
            for (WebSocket c : new ArrayList<>(conns.getOrDefault(session.userId, Collections.emptySet()))) {
                if (c.getAttachment() == session) c.close(code, reason);
            }
        }
    }

    void closeAll(int code, String reason) {
        synchronized (state) {
            for (Set<WebSocket> set : conns.values()) for (WebSocket c : new ArrayList<>(set)) c.close(code, reason);
            conns.clear();
        }
    }

    // ---- lifecycle

    void start(int port) throws Exception {
        if (server != null) return;
        Server s = new Server(port);
        s.setReuseAddr(true);
        s.start();
        if (!s.started.await(10, TimeUnit.SECONDS) || s.failure != null) {
            try {
                s.stop(0);
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("websocket port " + port + " not available", s.failure);
        }
        server = s;
    }

    void stop() throws InterruptedException {
        if (server == null) return;
        Server s = server;
        server = null;
        s.stop(1000);
        synchronized (state) {
            conns.clear();
        }
    }

    // ---- message handling

    private void onText(WebSocket conn, String text) {
        JsonObject m;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) return;
            m = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        State.Session s = conn.getAttachment();
        if (s == null || state.session(s.token) != s) {
            conn.close(CLOSE_ELSEWHERE, "token invalid");
            return;
        }
        String ope = str(m, "ope");
        String type = str(m, "type");
        if ("ping".equals(ope)) {
            JsonObject pong = new JsonObject();
            pong.addProperty("ope", "pong");
            conn.send(pong.toString());
            return;
        }
        if ("ack_client".equals(type)) return;
        if ("ack_received".equals(type) || "ack_received_et".equals(type)) {
            routeAck(s, m);
            return;
        }
        String id = str(m, "id");
        String toId = str(m, "toId");
        if (id.isEmpty() || toId.isEmpty()) return;
        long now = System.currentTimeMillis();
        m.addProperty("fromId", s.userId);
        m.addProperty("time", now);
        List<String> targets = new ArrayList<>();
        boolean refused;
        if ("friend".equals(ope)) {
            User to = state.user(toId);
            refused = to == null || to.cancelled()
                    || state.blacklist.getOrDefault(toId, Collections.emptySet()).contains(s.userId);
            targets.add(toId);
        } else if ("group".equals(ope) || "chatRoom".equals(ope)) {
            Set<String> members = state.groupMembers.get(toId);
            refused = members == null || !members.contains(s.userId);
            if (!refused) for (String member : members) if (!member.equals(s.userId)) targets.add(member);
        } else {
            refused = true;
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("id", id + "_rep");
        ack.addProperty("original_id", id);
        ack.addProperty("type", "ack_received");
        ack.addProperty("status", refused ? "3" : "0");
        ack.addProperty("time", now);
        ack.addProperty("toId", toId);
        ack.addProperty("ope", ope);
        ack.addProperty("isPrivate", 0);
        conn.send(ack.toString());
        if (refused) return;
        state.senders.put(id, s.userId + "\n" + toId);
        for (String t : targets) send(t, m);
    }

    /** A receiver's "1" (delivered) or "2" (read) ack goes back to the message's sender. */
    private void routeAck(State.Session s, JsonObject m) {
        String original = str(m, "original_id");
        if (original.isEmpty()) {
            String id = str(m, "id");
            original = id.endsWith("_rep") ? id.substring(0, id.length() - 4) : id;
        }
        String route = state.senders.get(original);
        if (route == null) return;
        String sender = route.substring(0, route.indexOf('\n'));
        String toId = route.substring(route.indexOf('\n') + 1);
        boolean receiver = "group".equals(str(m, "ope")) || "chatRoom".equals(str(m, "ope"))
                ? state.groupMembers.getOrDefault(toId, Collections.emptySet()).contains(s.userId)
                : toId.equals(s.userId);
        if (!receiver || sender.equals(s.userId)) return;
        m.addProperty("fromId", s.userId);
        send(sender, m);
    }

    static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static String token(String resource) {
        int q = resource == null ? -1 : resource.indexOf('?');
        if (q < 0) return null;
        for (String pair : resource.substring(q + 1).split("&")) {
            if (pair.startsWith("token=")) return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        }
        return null;
    }

    private class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Server(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (state) {
                State.Session s = state.session(token(handshake.getResourceDescriptor()));
                if (s == null) {
                    conn.close(CLOSE_ELSEWHERE, "token invalid");
                    return;
                }
                conn.setAttachment(s);
                conns.computeIfAbsent(s.userId, k -> new LinkedHashSet<>()).add(conn);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (state) {
                State.Session s = conn.getAttachment();
                if (s != null && conns.containsKey(s.userId)) {
                    conns.get(s.userId).remove(conn);
                    if (conns.get(s.userId).isEmpty()) conns.remove(s.userId);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            synchronized (state) {
                onText(conn, message);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
