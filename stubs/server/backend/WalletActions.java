// Stands in for the app's backend: busiType "wallet" (the records of the wallet balance; the
// balance itself is "amount" in user/getUserInfo and starts at 0; the bank cards are CardActions).
package backend;

import java.util.List;
import java.util.Map;

public class WalletActions implements Actions {
    @Override
    public Object act(String action, Req req) {
        if (CardActions.handles(action)) return new CardActions().act(action, req);
        switch (action) {
            case "records": {
                List<Map<String, Object>> log = req.user().walletLog;
                int size = req.num("pageSize", 0);
                int page = Math.max(1, req.num("pageNumber", 1));
                int from = size > 0 ? Math.min(log.size(), (page - 1) * size) : 0;
                int to = size > 0 ? Math.min(log.size(), from + size) : log.size();
                return Actions.obj("data", log.subList(from, to));
            }
            default:
                throw Actions.unknown("wallet", action);
        }
    }
}
