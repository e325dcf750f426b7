// Stands in for the app's backend: busiType "collect" (each user's favourites: type 1 goods,
// 2 feed posts, 3 chat messages), paged as CollectionBean.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectActions implements Actions {
    public static class CollectState {
        /** userId -> favourites, newest first (CollectionBean.DataDTO fields). */
        final Map<String, List<Map<String, Object>>> items = new LinkedHashMap<>();

        List<Map<String, Object>> of(String userId) {
            return items.computeIfAbsent(userId, k -> new ArrayList<>());
        }

        boolean has(String userId, String collectId, String type) {
            for (Map<String, Object> m : of(userId)) {
                if (collectId.equals(m.get("collect_id")) && type.equals(m.get("type"))) return true;
            }
            return false;
        }
    }

    @Override
    public Object act(String action, Req req) {
        CollectState cs = req.state.part(CollectState.class);
        switch (action) {
            case "add": {
                User me = req.user();
                String collectId = req.need("collect_id");
                String type = type(req);
                if (cs.has(me.id, collectId, type)) throw new Refused("已收藏");
                cs.of(me.id).add(0, Actions.obj("id", String.valueOf(req.state.serial()), "collect_id", collectId,
                        "type", type, "title", req.str("title"), "img", req.str("img"),
                        "content", req.str("content"), "time", String.valueOf(System.currentTimeMillis())));
                return Actions.obj();
            }
            case "getList": {
                User me = req.user();
                String type = req.str("type");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> m : cs.of(me.id)) {
                    if (type == null || type.isEmpty() || "0".equals(type) || type.equals(m.get("type"))) found.add(m);
                }
                return page(found, req.num("pageNumber", 1), req.num("pageSize", 20));
            }
            case "delete": {
                User me = req.user();
                String id = req.need("id");
                if (!cs.of(me.id).removeIf(m -> id.equals(m.get("id")))) throw new Refused("收藏不存在");
                return Actions.obj();
            }
            case "deleteByType": {
                User me = req.user();
                String collectId = req.need("collect_id");
                String type = type(req);
                if (!cs.of(me.id).removeIf(m -> collectId.equals(m.get("collect_id")) && type.equals(m.get("type")))) {
                    throw new Refused("收藏不存在");
                }
                return Actions.obj();
            }
            default:
                throw Actions.unknown("collect", action);
        }
    }

    private static String type(Req req) {
        String t = req.need("type");
        if (!t.equals("1") && !t.equals("2") && !t.equals("3")) throw new Refused("参数错误: type");
        return t;
    }

    /** One page (from 1) of a list with the paging fields the app's list beans read. */
    static Map<String, Object> page(List<?> all, int pageNumber, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        int number = Math.max(1, pageNumber);
        int from = Math.min(all.size(), (number - 1) * size);
        int to = Math.min(all.size(), from + size);
        int pageCount = (all.size() + size - 1) / size;
        return Actions.obj("data", new ArrayList<>(all.subList(from, to)), "total", all.size(),
                "pageNumber", number, "pageSize", size, "pageCount", pageCount);
    }
}
