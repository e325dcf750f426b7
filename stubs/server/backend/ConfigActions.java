// Stands in for the app's backend: busiType "config" (AppConfigBean: VIP switches and the version
// the app compares itself with).
package backend;

import java.util.LinkedHashMap;

public class ConfigActions implements Actions {
    @Override
    public Object act(String action, Req req) {
        if ("getConfig".equals(action)) return new LinkedHashMap<>(req.state.config);
        throw Actions.unknown("config", action);
    }
}
