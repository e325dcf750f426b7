// Stands in for the app's backend: busiType "search" (hot search words counted from the searches
// made, recommendations by sales, goods whose name matches the text).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SearchActions implements Actions {
    static final int HOT_WORDS = 10;

    @Override
    public Object act(String action, Req req) {
        MallActions.MallState ms = MallActions.mall(req.state);
        switch (action) {
            case "hotSearch": {
                req.session();
                List<Map.Entry<String, Integer>> words = new ArrayList<>(ms.hotWords.entrySet());
                words.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
                List<Object> data = new ArrayList<>();
                for (int i = 0; i < words.size() && i < HOT_WORDS; i++) {
                    data.add(Actions.obj("text", words.get(i).getKey(), "hot", i < 3 ? "1" : "0"));
                }
                return Actions.obj("data", data);
            }
            case "recommended": {
                req.session();
                List<MallActions.Goods> goods = new ArrayList<>(ms.goods.values());
                goods.sort(Comparator.comparingInt((MallActions.Goods g) -> g.sold).reversed());
                List<Object> found = new ArrayList<>();
                for (MallActions.Goods g : goods) found.add(MallActions.item(g));
                return CollectActions.page(found, req.num("page", 1), req.num("size", 20));
            }
            case "goods": {
                req.session();
                String text = req.need("text");
                ms.hotWords.merge(text, 1, Integer::sum);
                List<Object> found = new ArrayList<>();
                String lower = text.toLowerCase();
                for (MallActions.Goods g : ms.goods.values()) if (g.name.toLowerCase().contains(lower)) found.add(MallActions.item(g));
                return Actions.obj("data", found);
            }
            default:
                throw Actions.unknown("search", action);
        }
    }
}
