// Stands in for the app's backend: the bank-card actions of busiType "wallet" (card types, the
// user's cards; binding checks the code user/getCode printed for the card's phone, unbinding checks
// the payment password). WalletActions hands these actions to this class.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardActions implements Actions {
    /** Card types (CardBean): code, bank name, icon key in the file store. */
    static final String[][] CARD_TYPES = {
            {"ICBC", "中国工商银行", "cards/icbc.png"},
            {"CCB", "中国建设银行", "cards/ccb.png"},
            {"ABC", "中国农业银行", "cards/abc.png"},
            {"BOC", "中国银行", "cards/boc.png"},
            {"CMB", "招商银行", "cards/cmb.png"},
    };

    static boolean handles(String action) {
        return List.of("cardList", "getMyCardList", "addCard", "cardDlete").contains(action);
    }

    public static class CardState {
        /** userId -> bound cards (CardBean fields; card_code is the card number), in the order bound. */
        final Map<String, List<Map<String, Object>>> cards = new LinkedHashMap<>();

        List<Map<String, Object>> of(String userId) {
            return cards.computeIfAbsent(userId, k -> new ArrayList<>());
        }
    }

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        CardState cs = st.part(CardState.class);
        List<String> icons = new ArrayList<>();
        for (String[] t : CARD_TYPES) icons.add(t[2]);
        MallActions.ensureImages(st, icons);
        switch (action) {
            case "cardList": {
                req.session();
                List<Object> data = new ArrayList<>();
                for (String[] t : CARD_TYPES) data.add(Actions.obj("card_code", t[0], "card_name", t[1], "icon", t[2]));
                return Actions.obj("data", data);
            }
            case "getMyCardList":
                return Actions.obj("data", cs.of(req.user().id));
            case "addCard": {
                User me = req.user();
                String[] type = null;
                for (String[] t : CARD_TYPES) if (t[1].equals(req.need("card_name"))) type = t;
                if (type == null) throw new Refused("不支持该银行");
                req.need("name");
                if (!req.need("identification_number").matches("\\d{15}|\\d{17}[\\dXx]")) throw new Refused("身份证号格式错误");
                String number = req.need("card_number").replace(" ", "");
                if (!number.matches("\\d{12,19}")) throw new Refused("银行卡号格式错误");
                for (List<Map<String, Object>> list : cs.cards.values()) {
                    for (Map<String, Object> c : list) if (number.equals(c.get("card_code"))) throw new Refused("该银行卡已绑定");
                }
                st.useCode(req.need("phone_number"), req.need("code"));
                Map<String, Object> card = Actions.obj("card_code", number, "card_name", type[1], "icon", type[2]);
                cs.of(me.id).add(card);
                return card;
            }
            case "cardDlete": {
                User me = req.user();
                String code = req.need("card_code");
                Map<String, Object> card = null;
                for (Map<String, Object> c : cs.of(me.id)) if (code.equals(c.get("card_code"))) card = c;
                if (card == null) throw new Refused("银行卡不存在");
                me.checkPaymentPassword(req.str("paymentpassword"));
                cs.of(me.id).remove(card);
                return Actions.obj();
            }
            default:
                throw Actions.unknown("wallet", action);
        }
    }
}
