// Stands in for the app's backend: busiType "cart" (each user's cart: SKUs and quantities).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartActions implements Actions {
    public static class CartState {
        /** userId -> (skuId -> quantity), in the order added. */
        final Map<String, Map<String, Integer>> carts = new LinkedHashMap<>();

        Map<String, Integer> of(String userId) {
            return carts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        }
    }

    @Override
    public Object act(String action, Req req) {
        MallActions.MallState ms = MallActions.mall(req.state);
        CartState cs = req.state.part(CartState.class);
        switch (action) {
            case "add": {
                User me = req.user();
                MallActions.Sku sku = ms.sku(req.need("skuId"));
                int num = req.num("num", 1);
                if (num < 1) throw new Refused("数量错误");
                int total = cs.of(me.id).getOrDefault(sku.skuId, 0) + num;
                if (total > sku.stock) throw new Refused("库存不足");
                cs.of(me.id).put(sku.skuId, total);
                return Actions.obj("sku_id", sku.skuId, "num", total);
            }
            case "getList": {
                User me = req.user();
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Integer> e : cs.of(me.id).entrySet()) {
                    MallActions.Sku sku = ms.skus.get(e.getKey());
                    MallActions.Goods g = sku.goods;
                    data.add(Actions.obj("goods_name", g.name, "goods_image", g.images, "price", sku.price.toPlainString(),
                            "num", e.getValue(), "select_spec", g.specName(sku), "sku_id", sku.skuId,
                            "spu_id", g.spuId));
                }
                return Actions.obj("data", data);
            }
            default:
                throw Actions.unknown("cart", action);
        }
    }
}
