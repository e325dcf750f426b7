// Stands in for the app's backend: busiType "order" (delivery addresses with one default per user;
// orders paid from the wallet balance when made, then received or cancelled; their logistics log).
// Order status as the app shows it: 1 awaiting payment, 2 awaiting receipt, 3 completed, 4 cancelled.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderActions implements Actions {
    static final String[] ADDRESS_FIELDS = {"consignee_name", "consignee_phone", "province", "city", "area", "address"};

    static class Order {
        String id, orderNo, userId, status, created;
        BigDecimal amount;
        Map<String, Object> address;
        /** skuId -> quantity */
        final Map<String, Integer> skus = new LinkedHashMap<>();
        /** OrderGoodsBean fields, as bought. */
        final List<Map<String, Object>> goods = new ArrayList<>();
        /** OrderLogisticInfoBean fields, newest first. */
        final List<Map<String, Object>> log = new ArrayList<>();

        void log(String msg) {
            log.add(0, Actions.obj("msg", msg, "date_time", State.now()));
        }
    }

    public static class OrderState {
        final Map<String, List<Map<String, Object>>> addresses = new LinkedHashMap<>();
        /** Newest first. */
        final List<Order> orders = new ArrayList<>();

        List<Map<String, Object>> addresses(String userId) {
            return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
        }
    }

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        OrderState os = st.part(OrderState.class);
        switch (action) {
            case "getAddress":
                return Actions.obj("data", os.addresses(req.user().id));
            case "addAddress": {
                User me = req.user();
                Map<String, Object> a = Actions.obj("id", String.valueOf(st.serial()));
                fill(req, a);
                List<Map<String, Object>> list = os.addresses(me.id);
                if (list.isEmpty()) a.put("acquiesce", "1");
                list.add(a);
                onlyDefault(list, a);
                return a;
            }
            case "updateAddress": {
                User me = req.user();
                Map<String, Object> a = address(os, me, req.need("id"));
                fill(req, a);
                onlyDefault(os.addresses(me.id), a);
                return a;
            }
            case "add": {
                User me = req.user();
                MallActions.MallState ms = MallActions.mall(st);
                Map<String, Object> address = address(os, me, req.need("address_id"));
                Order o = new Order();
                for (JsonElement e : goodsList(req)) {
                    JsonObject line = e.getAsJsonObject();
                    MallActions.Sku sku = ms.sku(line.get("sku_id").getAsString());
                    int num = line.has("num") ? line.get("num").getAsInt() : 1;
                    if (num < 1) throw new Refused("数量错误");
                    o.skus.merge(sku.skuId, num, Integer::sum);
                }
                if (o.skus.isEmpty()) throw new Refused("请选择商品");
                BigDecimal amount = BigDecimal.ZERO;
                for (Map.Entry<String, Integer> e : o.skus.entrySet()) {
                    MallActions.Sku sku = ms.skus.get(e.getKey());
                    if (e.getValue() > sku.stock) throw new Refused(sku.goods.name + " 库存不足");
                    amount = amount.add(sku.price.multiply(BigDecimal.valueOf(e.getValue())));
                    o.goods.add(Actions.obj("sku_id", sku.skuId, "spu_id", sku.goods.spuId, "goods_name", sku.goods.name,
                            "goods_image", sku.goods.images, "price", sku.price.toPlainString(), "num", e.getValue(),
                            "select_spec", sku.goods.specName(sku)));
                }
                o.id = String.valueOf(st.serial());
                o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Long.parseLong(o.id) % 10000);
                st.pay(me, amount, "商城订单" + o.orderNo);
                o.userId = me.id;
                o.amount = amount.setScale(2, java.math.RoundingMode.HALF_UP);
                o.address = new LinkedHashMap<>(address);
                o.created = State.now();
                o.status = "2";
                o.log("订单已提交");
                o.log("余额支付成功 ¥" + o.amount.toPlainString());
                Map<String, Integer> cart = st.part(CartActions.CartState.class).of(me.id);
                for (Map.Entry<String, Integer> e : o.skus.entrySet()) {
                    MallActions.Sku sku = ms.skus.get(e.getKey());
                    sku.stock -= e.getValue();
                    sku.goods.sold += e.getValue();
                    Integer inCart = cart.get(sku.skuId);
                    if (inCart != null) {
                        if (inCart > e.getValue()) cart.put(sku.skuId, inCart - e.getValue());
                        else cart.remove(sku.skuId);
                    }
                }
                os.orders.add(0, o);
                return Actions.obj("order_id", o.id, "order_no", o.orderNo, "create_time", o.created,
                        "amount", o.amount.toPlainString(), "pay_type", "余额");
            }
            case "list": {
                User me = req.user();
                int status = req.num("status", 0);
                List<Object> found = new ArrayList<>();
                for (Order o : os.orders) {
                    if (o.userId.equals(me.id) && (status == 0 || o.status.equals(String.valueOf(status)))) found.add(bean(o));
                }
                return CollectActions.page(found, req.num("page", 1), req.num("size", 20));
            }
            case "cancel": {
                User me = req.user();
                Order o = order(os, me, req);
                if (!o.status.equals("1") && !o.status.equals("2")) throw new Refused("该订单不能取消");
                boolean paid = o.status.equals("2");
                o.status = "4";
                MallActions.MallState ms = MallActions.mall(st);
                for (Map.Entry<String, Integer> e : o.skus.entrySet()) {
                    MallActions.Sku sku = ms.skus.get(e.getKey());
                    sku.stock += e.getValue();
                    sku.goods.sold -= e.getValue();
                }
                if (paid) st.credit(me, o.amount, "商城订单" + o.orderNo + "退款");
                o.log(paid ? "订单已取消，¥" + o.amount.toPlainString() + " 已退回余额" : "订单已取消");
                return Actions.obj();
            }
            case "completed": {
                User me = req.user();
                Order o = order(os, me, req);
                if (!o.status.equals("2")) throw new Refused("该订单不能确认收货");
                o.status = "3";
                o.log("已确认收货，交易完成");
                return Actions.obj();
            }
            case "delete": {
                User me = req.user();
                Order o = order(os, me, req);
                if (!o.status.equals("3") && !o.status.equals("4")) throw new Refused("订单未完成，不能删除");
                os.orders.remove(o);
                return Actions.obj();
            }
            case "logisticsInfo": {
                User me = req.user();
                return Actions.obj("data", order(os, me, req).log);
            }
            default:
                throw Actions.unknown("order", action);
        }
    }

    private static JsonArray goodsList(Req req) {
        JsonElement e = req.data.get("goods_list");
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        if (e == null || !e.isJsonArray()) throw new Refused("请选择商品");
        return e.getAsJsonArray();
    }

    private static void fill(Req req, Map<String, Object> a) {
        for (String f : ADDRESS_FIELDS) {
            if (req.has(f) || !a.containsKey(f)) a.put(f, req.need(f));
        }
        if (!String.valueOf(a.get("consignee_phone")).matches("\\+?\\d{5,15}")) throw new Refused("手机号格式错误");
        if (req.has("acquiesce")) {
            String v = req.need("acquiesce");
            if (!v.equals("0") && !v.equals("1")) throw new Refused("参数错误: acquiesce");
            a.put("acquiesce", v);
        } else {
            a.putIfAbsent("acquiesce", "0");
        }
    }

    /** Keeps one default address: when a is the default, the others are not. */
    private static void onlyDefault(List<Map<String, Object>> list, Map<String, Object> a) {
        if (!"1".equals(a.get("acquiesce"))) return;
        for (Map<String, Object> other : list) if (other != a) other.put("acquiesce", "0");
    }

    private static Map<String, Object> address(OrderState os, User me, String id) {
        for (Map<String, Object> a : os.addresses(me.id)) if (id.equals(a.get("id"))) return a;
        throw new Refused("地址不存在");
    }

    private static Order order(OrderState os, User me, Req req) {
        String id = req.need("order_id");
        for (Order o : os.orders) if (o.id.equals(id) && o.userId.equals(me.id)) return o;
        throw new Refused("订单不存在");
    }

    /** OrderListBean.OrderInfoBean. */
    private static Map<String, Object> bean(Order o) {
        Map<String, Object> m = Actions.obj("id", o.id, "order_no", o.orderNo, "status", o.status,
                "amount", o.amount.toPlainString(), "create_time", o.created, "goods_list", o.goods);
        m.putAll(o.address);
        m.put("id", o.id);
        m.remove("acquiesce");
        return m;
    }
}
