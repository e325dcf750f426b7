// Stands in for the app's backend: one facade request (busiData, headers) with the shared state.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {
    public final JsonObject data;
    public final String token;
    public final String osType;
    public final State state;
    public final Relay relay;

    public Req(JsonObject data, String token, String osType, State state, Relay relay) {
        this.data = data == null ? new JsonObject() : data;
        this.token = token;
        this.osType = osType;
        this.state = state;
        this.relay = relay;
    }

    /** The caller's session; refuses with 101 when the token is missing, unknown or expired. */
    public State.Session session() {
        State.Session s = state.session(token);
        if (s == null) throw new Refused(Refused.TOKEN, "登录已失效，请重新登录");
        return s;
    }

    /** The calling user (see {@link #session()}). */
    public User user() {
        return state.user(session().userId);
    }

    /** A busiData field as text (numbers as written, objects and arrays as JSON), or null. */
    public String str(String key) {
        JsonElement e = data.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A non-empty busiData field, else a refusal naming it. */
    public String need(String key) {
        String v = str(key);
        if (v == null || v.trim().isEmpty()) throw new Refused("缺少参数: " + key);
        return v.trim();
    }

    public int num(String key, int def) {
        String v = str(key);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("参数错误: " + key);
        }
    }

    public boolean has(String key) {
        return str(key) != null;
    }
}
