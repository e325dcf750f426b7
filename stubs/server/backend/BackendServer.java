// Stands in for the app's backend, which cannot be had here: a small working replacement that keeps
// its state in memory and computes every answer from that state. It serves loopback only.
//
// Facade: POST http://127.0.0.1:8300/facade/do, body {"busiType","actionType","busiData"}, header
// "token" (also "osType", "deviceNo"); answer {"code":0,"message":"…","result":…} with result always
// present, a non-zero code and message when refused, 101 when the token is unknown or expired.
// Files: http://127.0.0.1:8300/oss/files/<key> (FileActions). Websocket: ws://127.0.0.1:8878?token=…
// (Relay). Ports: system properties backend.httpPort and backend.wsPort.
//
// Adding a busiType: write one class implementing Actions (a switch over actionType, see
// MsgActions), register it in the ACTIONS map below, and keep its data in State (a field there, or
// a class of its own reached with state.part(MyState.class), cleared by reset()). In act(): call
// req.user() to require a logged-in user (refuses with 101), req.need("field") / req.str / req.num
// for busiData, throw new Refused("message") to refuse, return a Map / List (Actions.obj(...)) as
// result. Actions run under the State lock; req.relay.send(userId, json) sends a websocket message
// (kept for msg/offlineMsg when the user is offline); state.groupMembers / state.blacklist steer the
// relay; state.pay(user, amount, title) takes money from the wallet or refuses when it is short.
//
// Tests: BackendServer.start() (idempotent) / stop() (frees both ports) / reset() (clears state;
// state survives stop and start), lastCode(phone) or printedCodes() for the codes user/getCode
// printed, credit(userId, amount) to put money in a wallet. Alone: run main.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final State STATE = new State();
    static final Relay RELAY = new Relay(STATE);
    static final Map<String, Actions> ACTIONS = new LinkedHashMap<>();

    static {
        ACTIONS.put("user", new UserActions());
        ACTIONS.put("filesystem", new FileActions(STATE));
        ACTIONS.put("msg", new MsgActions());
        ACTIONS.put("config", new ConfigActions());
        ACTIONS.put("wallet", new WalletActions());
        ACTIONS.put("friend", new FriendActions());
        ACTIONS.put("group", new GroupActions());
        ACTIONS.put("collect", new CollectActions());
        ACTIONS.put("dynamic", new DynamicActions());
        ACTIONS.put("mall", new MallActions());
        ACTIONS.put("search", new SearchActions());
        ACTIONS.put("cart", new CartActions());
        ACTIONS.put("order", new OrderActions());
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer http;
    private static ExecutorService executor;
    private static int httpPort;

    public static int httpPort() {
        return http != null ? httpPort : Integer.getInteger("backend.httpPort", 8300);
    }

    public static int wsPort() {
        return Integer.getInteger("backend.wsPort", 8878);
    }

    /** Starts both servers on loopback; does nothing when they already run. */
    public static synchronized void start() {
        if (http != null) return;
        int port = Integer.getInteger("backend.httpPort", 8300);
        try {
            RELAY.start(wsPort());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/facade/do", BackendServer::facade);
            server.createContext("/oss/", (FileActions) ACTIONS.get("filesystem"));
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            http = server;
            httpPort = port;
        } catch (Exception e) {
            try {
                RELAY.stop();
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("backend could not start", e);
        }
    }

    /** Stops both servers and frees their ports; the state stays until reset(). */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        try {
            RELAY.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Forgets every user, session, message, file and code (the customer-service account is made again). */
    public static void reset() {
        RELAY.closeAll(1001, "server reset");
        synchronized (STATE) {
            STATE.reset();
        }
    }

    public static State state() {
        return STATE;
    }

    public static Relay relay() {
        return RELAY;
    }

    /** The last code user/getCode made for the phone, or null. */
    public static String lastCode(String phone) {
        synchronized (STATE) {
            return STATE.lastCodes.get(phone);
        }
    }

    /** Every line user/getCode printed, oldest first. */
    public static List<String> printedCodes() {
        synchronized (STATE) {
            return new ArrayList<>(STATE.printedCodes);
        }
    }

    /** For tests only: puts money in a user's wallet (no action of the app does). */
    public static void credit(String userId, String amount) {
        synchronized (STATE) {
            User u = STATE.user(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            STATE.credit(u, new BigDecimal(amount), "充值");
        }
    }

    public static void credit(String userId, double amount) {
        credit(userId, BigDecimal.valueOf(amount).toPlainString());
    }

    private static void facade(HttpExchange ex) throws IOException {
        int code = 0;
        String message = "success";
        Object result = null;
        String json;
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (STATE) {
            try {
                if (!"POST".equals(ex.getRequestMethod())) throw new Refused("请使用POST");
                JsonElement body = JsonParser.parseString(text);
                if (!body.isJsonObject()) throw new Refused("请求格式错误");
                JsonObject o = body.getAsJsonObject();
                String busiType = Relay.str(o, "busiType");
                String actionType = Relay.str(o, "actionType");
                Actions actions = ACTIONS.get(busiType);
                if (actions == null) throw new Refused("未知的业务类型: " + busiType);
                JsonElement data = o.get("busiData");
                Req req = new Req(data != null && data.isJsonObject() ? data.getAsJsonObject() : null,
                        ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("osType"), STATE, RELAY);
                result = actions.act(actionType, req);
            } catch (Refused r) {
                code = r.code;
                message = r.getMessage();
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                message = "服务器错误: " + e;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", code);
            answer.put("message", message);
            answer.put("result", result == null || code != 0 ? new LinkedHashMap<>() : result);
            json = GSON.toJson(answer);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        try {
            FileActions.reply(ex, 200, "application/json; charset=utf-8", bytes, "POST");
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        System.out.println("[backend] facade http://127.0.0.1:" + httpPort() + "/facade/do, files "
                + FileActions.baseUrl() + ", websocket ws://127.0.0.1:" + wsPort() + "?token=…");
        new CountDownLatch(1).await();
    }
}
