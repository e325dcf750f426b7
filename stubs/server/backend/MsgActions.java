// Stands in for the app's backend: busiType "msg" (offline messages in confirmed batches, and the
// new-message settings: warn, audio, vibration).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MsgActions implements Actions {
    static final int BATCH = 50;

    @Override
    @SuppressWarnings("unchecked")
    public Object act(String action, Req req) {
        switch (action) {
            case "offlineMsg": {
                User me = req.user();
                Object[] b = req.state.offlineBatch(me.id, BATCH);
                List<Object> data = new ArrayList<>();
                for (JsonObject m : (List<JsonObject>) b[1]) {
                    JsonObject o = m.deepCopy();
                    if (!o.has("original_id")) o.addProperty("original_id", Relay.str(m, "id"));
                    if (!o.has("isPrivate")) o.addProperty("isPrivate", 0);
                    data.add(o);
                }
                return Actions.obj("data", data, "total", b[2], "batchNo", b[0]);
            }
            case "confirmOfflineMsg": {
                User me = req.user();
                if (!req.state.confirmBatch(me.id, req.need("batchNo"))) throw new Refused("批次不存在");
                return Actions.obj();
            }
            case "setWarn":
                req.user().warn = status(req);
                return Actions.obj();
            case "setAudio":
                req.user().audio = status(req);
                return Actions.obj();
            case "setVibration":
                req.user().vibration = status(req);
                return Actions.obj();
            case "getMessageConfig": {
                User me = req.user();
                return Actions.obj("warn", me.warn, "audio", me.audio, "vibration", me.vibration);
            }
            default:
                throw Actions.unknown("msg", action);
        }
    }

    private static String status(Req req) {
        int v = req.num("status", -1);
        if (v != 0 && v != 1) throw new Refused("参数错误: status");
        return String.valueOf(v);
    }
}
