// Stands in for the app's backend: busiType "user" (codes, register, login, profile, passwords,
// online state, search, customer service, VIP packages and top-up, PC session logout).
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserActions implements Actions {
    /** User VIP packages (UserVipTopUpPackageBean.DataDTO): id, name, month / quarter / year / continuous prices, equity. */
    static final String[][] VIP_PACKAGES = {
            {"1", "VIP会员", "30.00", "80.00", "298.00", "25.00", "专属身份标识、客服专线、聊天背景、阅后即焚"},
            {"2", "SVIP会员", "60.00", "160.00", "598.00", "50.00", "VIP全部权益、靓号展示、专属客服优先接待"},
    };
    static final String[] PACKAGE_KEYS = {"monthAmount", "quarterAmount", "yearsAmount", "continuousAmount"};
    static final int[] PACKAGE_MONTHS = {1, 3, 12, 1};

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        switch (action) {
            case "getCode": {
                String phone = phone(req);
                st.issueCode(phone);
                return Actions.obj("phone", phone);
            }
            case "sign": {
                String phone = phone(req);
                String password = password(req, "password");
                if (st.userByPhone(phone) != null) throw new Refused("该手机号已注册");
                st.useCode(phone, req.need("code"));
                User u = st.addUser(phone, countryCode(req), password);
                return loginBean(req, u);
            }
            case "login": {
                String phone = phone(req);
                User u = st.userByPhone(phone);
                if (u == null) throw new Refused("该手机号未注册");
                if (!st.passwordMatches(u, req.need("password"))) throw new Refused("账号或密码错误");
                return loginBean(req, u);
            }
            case "getUserInfo": {
                User me = req.user();
                String other = req.str("user_id");
                if (other == null || other.isEmpty() || other.equals(me.id)) return profile(req, me, true);
                User u = st.user(other);
                if (u == null) throw new Refused("用户不存在");
                return profile(req, u, false);
            }
            case "setUserInfo": {
                User me = req.user();
                if (req.has("name")) me.name = req.need("name");
                if (req.has("avatar")) me.avatar = req.str("avatar");
                if (req.has("background")) me.background = req.str("background");
                if (req.has("sex")) me.sex = req.str("sex");
                if (req.has("birthday")) me.birthday = req.str("birthday");
                if (req.has("educational")) me.educational = req.str("educational");
                if (req.has("address")) me.address = req.str("address");
                if (req.has("friend_add_auto")) me.friendAddAuto = flag(req, "friend_add_auto");
                if (req.has("friend_add_phone")) me.friendAddPhone = flag(req, "friend_add_phone");
                if (req.has("friend_add_id")) me.friendAddId = flag(req, "friend_add_id");
                return profile(req, me, true);
            }
            case "online": {
                req.session();
                String id = req.need("user_id");
                if (st.user(id) == null) throw new Refused("用户不存在");
                return Actions.obj("id", id, "user_id", id,
                        "online", req.relay.online(id, false) ? "1" : "0",
                        "pc_online", req.relay.online(id, true) ? "1" : "0");
            }
            case "updatePassword": {
                String phone = phone(req);
                String password = password(req, "password");
                User u = st.userByPhone(phone);
                if (u == null) throw new Refused("该手机号未注册");
                st.useCode(phone, req.need("code"));
                st.setPassword(u, password);
                return Actions.obj("user_id", u.id, "phone", u.phone);
            }
            case "updatePaymentPassword": {
                User me = req.user();
                String phone = phone(req);
                if (!phone.equals(me.phone)) throw new Refused("请使用本账号绑定的手机号");
                String pay = req.need("payment_password");
                if (!pay.matches("\\d{4}")) throw new Refused("支付密码须为4位数字");
                st.useCode(phone, req.need("code"));
                me.paymentPassword = pay;
                return Actions.obj();
            }
            case "cancelAccount": {
                User me = req.user();
                st.useCode(me.phone, req.need("code"));
                me.status = "1";
                st.usersByPhone.remove(me.phone);
                for (State.Session s : st.sessionsOf(me.id)) {
                    st.sessions.remove(s.token);
                    req.relay.kick(s, 1000, "account cancelled");
                }
                return Actions.obj();
            }
            case "suggestion": {
                User me = req.user();
                String content = req.need("content");
                Map<String, Object> s = Actions.obj("id", String.valueOf(st.serial()), "user", me.id,
                        "type", req.str("type"), "content", content, "userId", req.str("userId"),
                        "groupId", req.str("groupId"), "img", req.str("img"), "time", State.now());
                st.suggestions.add(s);
                return Actions.obj("code", 0, "message", "提交成功");
            }
            case "search": {
                req.session();
                String content = req.need("content");
                List<Object> found = new ArrayList<>();
                for (User u : st.users.values()) {
                    if (u.cancelled()) continue;
                    boolean byPhone = u.friendAddPhone == 1 && content.equals(u.phone);
                    boolean byId = u.friendAddId == 1 && (content.equals(u.id) || content.equals(u.premiumNo));
                    if (byPhone || byId) found.add(profile(req, u, false));
                }
                return Actions.obj("data", found);
            }
            case "requestCustomerService": {
                req.session();
                return profile(req, st.user(State.CUSTOMER_ID), false);
            }
            case "deviceTokens": {
                User me = req.user();
                me.deviceTokens = req.need("device_tokens");
                return Actions.obj();
            }
            case "exitPc": {
                User me = req.user();
                int n = 0;
                for (State.Session s : st.sessionsOf(me.id)) {
                    if (!s.pc) continue;
                    st.sessions.remove(s.token);
                    req.relay.kick(s, Relay.CLOSE_ELSEWHERE, "logged out from the phone");
                    n++;
                }
                if (n == 0) throw new Refused("电脑端未登录");
                return Actions.obj();
            }
            case "vipPackage": {
                req.session();
                List<Object> data = new ArrayList<>();
                for (String[] p : VIP_PACKAGES) {
                    data.add(Actions.obj("id", p[0], "name", p[1], "amount", p[2], "monthAmount", p[2],
                            "quarterAmount", p[3], "yearsAmount", p[4], "continuousAmount", p[5], "equity", p[6]));
                }
                return Actions.obj("data", data);
            }
            case "vipTopUp": {
                User me = req.user();
                String[] pkg = null;
                for (String[] p : VIP_PACKAGES) if (p[0].equals(req.need("vip"))) pkg = p;
                if (pkg == null) throw new Refused("套餐不存在");
                String key = req.has("package") ? req.need("package") : "monthAmount";
                int k = List.of(PACKAGE_KEYS).indexOf(key);
                if (k < 0) throw new Refused("套餐不存在");
                me.checkPaymentPassword(req.str("payment_password"));
                st.pay(me, new BigDecimal(pkg[2 + k]), "开通" + pkg[1]);
                LocalDate from = me.vipNow() > 0 ? me.vipExpires : LocalDate.now();
                me.vip = Integer.parseInt(pkg[0]);
                me.vipExpires = from.plusMonths(PACKAGE_MONTHS[k]);
                return Actions.obj("vip", String.valueOf(me.vip), "vip_expired_date", me.vipExpires.toString(),
                        "amount", me.amount.toPlainString());
            }
            default:
                throw Actions.unknown("user", action);
        }
    }

    /**
     * A user as UserBean / UserInfoBean read it. The own profile adds the private fields (phone,
     * wallet amount, whether a payment password is set, privacy switches); others get the public ones.
     */
    public static Map<String, Object> profile(Req req, User u, boolean own) {
        Map<String, Object> m = Actions.obj("id", u.id, "user_id", u.id, "external_id", u.id,
                "name", u.cancelled() ? "" : u.name, "avatar", u.avatar, "background", u.background,
                "sex", u.sex, "birthday", u.birthday, "educational", u.educational,
                "premium_no", u.premiumNo, "vip", u.vipNow(),
                "vip_expired_date", u.vipNow() > 0 ? u.vipExpires.toString() : "",
                "status", u.status, "time", State.format(u.created),
                "online", req.relay.online(u.id, false) ? "1" : "0",
                "pc_online", req.relay.online(u.id, true) ? "1" : "0");
        if (own) {
            m.put("phone", u.phone);
            m.put("address", u.address);
            m.put("amount", u.amount.toPlainString());
            m.put("is_payment_password", u.paymentPassword != null ? "Y" : "N");
            m.put("friend_add_auto", u.friendAddAuto);
            m.put("friend_add_phone", u.friendAddPhone);
            m.put("friend_add_id", u.friendAddId);
        }
        return m;
    }

    /** LoginBean: a new session for the account (replacing its earlier one of the same kind). */
    private static Map<String, Object> loginBean(Req req, User u) {
        boolean pc = req.osType != null && !req.osType.equalsIgnoreCase("android") && !req.osType.equalsIgnoreCase("ios");
        List<State.Session> replaced = new ArrayList<>();
        State.Session s = req.state.login(u, pc, replaced);
        for (State.Session old : replaced) req.relay.kick(old, Relay.CLOSE_ELSEWHERE, "logged in elsewhere");
        return Actions.obj("token", s.token, "user_id", u.id, "external_id", u.id, "name", u.name,
                "avatar", u.avatar, "phone", u.phone, "premium_no", u.premiumNo);
    }

    private static String phone(Req req) {
        String phone = req.need("phone");
        if (!phone.matches("\\d{5,15}")) throw new Refused("手机号格式错误");
        return phone;
    }

    private static String countryCode(Req req) {
        return req.has("countryCode") ? req.str("countryCode") : "86";
    }

    private static String password(Req req, String key) {
        String p = req.need(key);
        if (p.length() < 6) throw new Refused("密码长度不能少于6位");
        return p;
    }

    private static int flag(Req req, String key) {
        int v = req.num(key, 0);
        if (v != 0 && v != 1) throw new Refused("参数错误: " + key);
        return v;
    }
}
