// Stands in for the app's backend: busiType "mall" (categories, goods lists, goods detail with
// specs and SKUs) over the catalogue in catalogue.json; stock and sales live in MallState. The
// catalogue's image keys are served by the file store as plain solid-colour PNGs made here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MallActions implements Actions {
    static final String CATALOGUE = "catalogue.json";

    static class Sku {
        String skuId;
        Goods goods;
        final List<Integer> values = new ArrayList<>();
        BigDecimal price;
        int stock;
    }

    static class Goods {
        String spuId, category, name, delivery, ensure;
        int sold;
        final List<String> images = new ArrayList<>(), descriptions = new ArrayList<>();
        JsonArray specs, comments;
        final List<Sku> skus = new ArrayList<>();

        BigDecimal lowestPrice() {
            BigDecimal low = null;
            for (Sku s : skus) if (low == null || s.price.compareTo(low) < 0) low = s.price;
            return low == null ? BigDecimal.ZERO : low;
        }

        /** The names of a SKU's spec values, joined by spaces ("" for single-spec goods). */
        String specName(Sku sku) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement spec : specs) {
                for (JsonElement v : spec.getAsJsonObject().getAsJsonArray("values")) {
                    JsonObject o = v.getAsJsonObject();
                    if (sku.values.contains(o.get("id").getAsInt())) sb.append(sb.length() > 0 ? " " : "").append(o.get("name").getAsString());
                }
            }
            return sb.toString();
        }
    }

    /** The catalogue with its stock and sales, loaded from catalogue.json for each fresh state. */
    public static class MallState {
        final List<String[]> categories = new ArrayList<>();
        final Map<String, Goods> goods = new LinkedHashMap<>();
        final Map<String, Sku> skus = new LinkedHashMap<>();
        /** Search words -> times searched (seeded by the catalogue). */
        final Map<String, Integer> hotWords = new LinkedHashMap<>();
        final Set<String> images = new LinkedHashSet<>();

        public MallState() {
            JsonObject c = JsonParser.parseString(readCatalogue()).getAsJsonObject();
            for (JsonElement e : c.getAsJsonArray("categories")) {
                JsonObject o = e.getAsJsonObject();
                categories.add(new String[]{o.get("id").getAsString(), o.get("title").getAsString()});
            }
            for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("hotWords").entrySet()) hotWords.put(e.getKey(), e.getValue().getAsInt());
            for (JsonElement e : c.getAsJsonArray("goods")) {
                JsonObject o = e.getAsJsonObject();
                Goods g = new Goods();
                g.spuId = o.get("spuId").getAsString();
                g.category = o.get("category").getAsString();
                g.name = o.get("name").getAsString();
                g.sold = o.get("sold").getAsInt();
                g.delivery = o.get("delivery").getAsString();
                g.ensure = o.get("ensure").getAsString();
                for (JsonElement i : o.getAsJsonArray("images")) g.images.add(i.getAsString());
                for (JsonElement i : o.getAsJsonArray("descriptions")) g.descriptions.add(i.getAsString());
                g.specs = o.getAsJsonArray("specs");
                g.comments = o.getAsJsonArray("comments");
                for (JsonElement s : o.getAsJsonArray("skus")) {
                    JsonObject so = s.getAsJsonObject();
                    Sku sku = new Sku();
                    sku.skuId = so.get("skuId").getAsString();
                    sku.goods = g;
                    for (JsonElement v : so.getAsJsonArray("values")) sku.values.add(v.getAsInt());
                    sku.price = new BigDecimal(so.get("price").getAsString());
                    sku.stock = so.get("stock").getAsInt();
                    g.skus.add(sku);
                    skus.put(sku.skuId, sku);
                }
                goods.put(g.spuId, g);
                images.addAll(g.images);
                images.addAll(g.descriptions);
                for (JsonElement spec : g.specs) {
                    for (JsonElement v : spec.getAsJsonObject().getAsJsonArray("values")) {
                        if (v.getAsJsonObject().has("image")) images.add(v.getAsJsonObject().get("image").getAsString());
                    }
                }
                for (JsonElement cm : g.comments) {
                    images.add(cm.getAsJsonObject().get("userIcon").getAsString());
                    for (JsonElement i : cm.getAsJsonObject().getAsJsonArray("images")) images.add(i.getAsString());
                }
            }
        }

        /** A SKU by its id; a goods id stands for its first SKU in stock (the app sends it for single-spec goods). */
        Sku sku(String id) {
            Sku s = skus.get(id);
            if (s != null) return s;
            Goods g = goods.get(id);
            if (g == null || g.skus.isEmpty()) throw new Refused("商品不存在");
            for (Sku x : g.skus) if (x.stock > 0) return x;
            return g.skus.get(0);
        }
    }

    /** catalogue.json from the classpath (stubs/server as test resources), else from stubs/server/backend. */
    static String readCatalogue() {
        try (InputStream in = MallActions.class.getResourceAsStream(CATALOGUE)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Path.of("stubs", "server", "backend", CATALOGUE));
        } catch (IOException e) {
            throw new IllegalStateException("shop catalogue not found", e);
        }
    }

    @Override
    public Object act(String action, Req req) {
        MallState ms = mall(req.state);
        switch (action) {
            case "mallPage": {
                req.session();
                List<Object> list = new ArrayList<>();
                for (String[] c : ms.categories) list.add(Actions.obj("id", c[0], "title", c[1]));
                return Actions.obj("goodsList", list);
            }
            case "mallClassesList": {
                req.session();
                String category = req.need("category_id");
                List<Object> found = new ArrayList<>();
                for (Goods g : ms.goods.values()) if (g.category.equals(category)) found.add(item(g));
                return CollectActions.page(found, req.num("page", 1), req.num("size", 20));
            }
            case "goodsDetail": {
                req.session();
                Goods g = ms.goods.get(req.need("spuId"));
                if (g == null) throw new Refused("商品已下架");
                return detail(g);
            }
            default:
                throw Actions.unknown("mall", action);
        }
    }

    /** The shop's state, with its images put in the file store (again after a reset). */
    static MallState mall(State st) {
        MallState ms = st.part(MallState.class);
        ensureImages(st, ms.images);
        return ms;
    }

    /** Makes a small solid-colour PNG (colour from the key) for each key the file store lacks. */
    static void ensureImages(State st, Iterable<String> keys) {
        for (String key : keys) {
            if (st.files.containsKey(key)) continue;
            int h = key.hashCode();
            int rgb = (96 + (h & 0x7f)) << 16 | (96 + (h >> 8 & 0x7f)) << 8 | (96 + (h >> 16 & 0x7f));
            int size = 16;
            byte[] raw = new byte[size * (1 + 3 * size)];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int i = y * (1 + 3 * size) + 1 + 3 * x;
                    raw[i] = (byte) (rgb >> 16);
                    raw[i + 1] = (byte) (rgb >> 8);
                    raw[i + 2] = (byte) rgb;
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            st.files.put(key, new State.StoredFile(png.toByteArray(), "image/png"));
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(t);
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** GoodsInfoBean as goods lists show it. */
    static Map<String, Object> item(Goods g) {
        return Actions.obj("spuId", g.spuId, "goodsName", g.name, "goodsImage", g.images.isEmpty() ? "" : g.images.get(0),
                "imageList", g.images, "price", g.lowestPrice().toPlainString(),
                "saleNumStr", "已售" + g.sold + "件", "goodsSaleNumStr", "销量 " + g.sold,
                "isMultiSpec", !g.specs.isEmpty());
    }

    /** GoodsInfoBean of the detail page: specs with stock per value, the spec-values -> SKU map, comments. */
    static Map<String, Object> detail(Goods g) {
        Map<String, Object> m = item(g);
        m.put("goodsDescriptions", g.descriptions);
        m.put("delivery", g.delivery);
        m.put("ensure", g.ensure);
        List<Object> specList = new ArrayList<>();
        for (JsonElement e : g.specs) {
            JsonObject spec = e.getAsJsonObject();
            int specId = spec.get("specId").getAsInt();
            List<Object> values = new ArrayList<>();
            for (JsonElement v : spec.getAsJsonArray("values")) {
                JsonObject o = v.getAsJsonObject();
                int id = o.get("id").getAsInt();
                int stock = 0;
                for (Sku s : g.skus) if (s.values.contains(id)) stock += s.stock;
                values.add(Actions.obj("specId", specId, "specValueId", id, "specValueName", o.get("name").getAsString(),
                        "image", o.has("image") ? o.get("image").getAsString() : "", "isCheck", 0, "stockNum", stock));
            }
            specList.add(Actions.obj("specId", specId, "specName", spec.get("specName").getAsString(), "specValue", values));
        }
        m.put("specList", specList);
        Map<String, String> skuList = new LinkedHashMap<>();
        for (Sku s : g.skus) {
            StringBuilder key = new StringBuilder();
            for (JsonElement spec : g.specs) {
                for (JsonElement v : spec.getAsJsonObject().getAsJsonArray("values")) {
                    int id = v.getAsJsonObject().get("id").getAsInt();
                    if (s.values.contains(id)) key.append(key.length() > 0 ? "|" : "").append(id);
                }
            }
            skuList.put(key.toString(), s.skuId);
        }
        m.put("skuList", skuList);
        List<Object> comments = new ArrayList<>();
        for (JsonElement e : g.comments) {
            JsonObject o = e.getAsJsonObject();
            List<String> imgs = new ArrayList<>();
            for (JsonElement i : o.getAsJsonArray("images")) imgs.add(i.getAsString());
            comments.add(Actions.obj("userName", o.get("userName").getAsString(), "userIcon", o.get("userIcon").getAsString(),
                    "commentContent", o.get("content").getAsString(), "commentImages", imgs, "commentTime", o.get("time").getAsString()));
        }
        m.put("comment", Actions.obj("comments", comments));
        return m;
    }
}
