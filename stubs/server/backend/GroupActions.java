// Stands in for the app's backend: busiType "group" (groups, members and their roles, settings,
// join requests, group VIP). Keeps state.groupMembers equal to each group's members, so the relay
// delivers group messages to current members only. The app announces most changes itself over the
// websocket; remove_group, exit_group and dissolve_group are sent from here, because the users
// they concern are no longer members once the action has run.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupActions implements Actions {
    /** GroupRole values of the app. */
    static final int MEMBER = 0, OWNER = 1, SUPER_MANAGE = 2, ONE_MANAGE = 3, TWO_MANAGE = 4;
    static final String[] ROLE_NAMES = {"meber_list", "groupowner", "super_manage", "one_manage", "two_manage"};
    static final int MAX_MEMBERS = 500;
    /** Group VIP packages (GroupVipTopUpPackageBean.DataDTO): id = VIP level, name, month / quarter / year / continuous prices, equity. */
    static final String[][] VIP_PACKAGES = {
            {"1", "群VIP1", "50.00", "135.00", "500.00", "45.00", "群名称VIP标识、群成员上限提升"},
            {"2", "群VIP2", "100.00", "270.00", "1000.00", "90.00", "VIP1全部权益、群专属背景"},
            {"3", "群VIP3", "200.00", "540.00", "2000.00", "180.00", "VIP2全部权益、专属客服优先接待"},
    };

    static class Member {
        int role = MEMBER;
        String nick = "";
    }

    static class Group {
        String id, name, avatar = "", announcement = "";
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> muted = new LinkedHashSet<>();
        String privateChat = "0", prohibitChat = "0", prohibitMedia = "0";
        /** "1": ordinary members may not change their group nickname. */
        String nickLocked = "0";
        int vip;
        LocalDate vipExpires;
        long updated = System.currentTimeMillis();

        String owner() {
            for (Map.Entry<String, Member> e : members.entrySet()) if (e.getValue().role == OWNER) return e.getKey();
            return null;
        }
    }

    public static class GroupState {
        final Map<String, Group> groups = new LinkedHashMap<>();
        long nextId = 50000001;
    }

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        GroupState gs = st.part(GroupState.class);
        switch (action) {
            case "groupList": {
                User me = req.user();
                List<Object> data = new ArrayList<>();
                for (Group g : gs.groups.values()) if (g.members.containsKey(me.id)) data.add(bean(req, g, me, false));
                return Actions.obj("data", data);
            }
            case "groupInfo": {
                User me = req.user();
                String id = req.need("group_id");
                Group g = gs.groups.get(id);
                if (g == null) throw new Refused("该群不存在");
                return bean(req, g, me, true);
            }
            case "create": {
                User me = req.user();
                List<String> ids = FriendActions.list(req, "user_list");
                ids.remove(me.id);
                if (ids.isEmpty()) throw new Refused("请选择联系人");
                Group g = new Group();
                g.id = String.valueOf(gs.nextId++);
                g.members.put(me.id, new Member());
                g.members.get(me.id).role = OWNER;
                StringBuilder name = new StringBuilder(me.name);
                for (String id : ids) {
                    User u = FriendActions.existing(st, id);
                    if (g.members.containsKey(u.id)) continue;
                    g.members.put(u.id, new Member());
                    if (name.length() < 15) name.append("、").append(u.name);
                }
                if (g.members.size() > MAX_MEMBERS) throw new Refused("群成员已达上限");
                String given = req.str("group_name");
                g.name = given != null && !given.trim().isEmpty() ? given.trim() : name.toString();
                gs.groups.put(g.id, g);
                sync(st, g);
                return Actions.obj("group_id", g.id);
            }
            case "addMember": {
                User me = req.user();
                Group g = managed(st, req, me, 1);
                int added = 0;
                for (String id : FriendActions.list(req, "user_list")) {
                    User u = FriendActions.existing(st, id);
                    if (g.members.containsKey(u.id)) continue;
                    if (g.members.size() >= MAX_MEMBERS) throw new Refused("群成员已达上限");
                    g.members.put(u.id, new Member());
                    added++;
                }
                if (added == 0) throw new Refused("所选用户已在群中");
                touch(st, g);
                return Actions.obj("members", String.valueOf(g.members.size()));
            }
            case "removeMember": {
                User me = req.user();
                Group g = managed(st, req, me, 1);
                List<String> ids = FriendActions.list(req, "user_list");
                if (ids.isEmpty()) throw new Refused("请选择成员");
                for (String id : ids) {
                    if (!g.members.containsKey(id)) throw new Refused("该用户不在群中");
                    if (id.equals(me.id) || rank(g, id) >= rank(g, me.id)) throw new Refused("你没有移除该成员的权限");
                }
                JsonObject body = new JsonObject();
                body.addProperty("groupId", g.id);
                body.add("userIds", new com.google.gson.Gson().toJsonTree(ids));
                notice(req, g, me.id, "remove_group", body, g.members.keySet());
                for (String id : ids) {
                    g.members.remove(id);
                    g.muted.remove(id);
                }
                touch(st, g);
                return Actions.obj("members", String.valueOf(g.members.size()));
            }
            case "mute": {
                User me = req.user();
                Group g = managed(st, req, me, 1);
                String flag = flag(req, "prohibit_chat");
                List<String> ids = FriendActions.list(req, "user_list");
                if (ids.isEmpty()) {
                    g.prohibitChat = flag;
                } else {
                    for (String id : ids) {
                        if (!g.members.containsKey(id)) throw new Refused("该用户不在群中");
                        if (rank(g, id) >= rank(g, me.id)) throw new Refused("你没有禁言该成员的权限");
                    }
                    if ("1".equals(flag)) g.muted.addAll(ids);
                    else g.muted.removeAll(ids);
                }
                touch(st, g);
                return Actions.obj("prohibit_chat", g.prohibitChat);
            }
            case "dissolve": {
                User me = req.user();
                Group g = owned(st, req, me);
                notice(req, g, me.id, "dissolve_group", null, g.members.keySet());
                gs.groups.remove(g.id);
                st.groupMembers.remove(g.id);
                return Actions.obj();
            }
            case "quit": {
                User me = req.user();
                Group g = group(st, req);
                Member m = g.members.get(me.id);
                if (m == null) throw new Refused("你不在该群中");
                if (m.role == OWNER) throw new Refused("群主不能退群，请先转让群主");
                g.members.remove(me.id);
                g.muted.remove(me.id);
                touch(st, g);
                String nick = req.str("group_nick_name");
                JsonObject body = new JsonObject();
                body.addProperty("groupId", g.id);
                body.addProperty("userId", me.id);
                body.addProperty("userName", nick != null && !nick.trim().isEmpty() ? nick.trim() : m.nick.isEmpty() ? me.name : m.nick);
                notice(req, g, me.id, "exit_group", body, g.members.keySet());
                return Actions.obj();
            }
            case "transferOwner": {
                User me = req.user();
                Group g = owned(st, req, me);
                String id = req.need("user_id");
                if (id.equals(me.id) || !g.members.containsKey(id)) throw new Refused("请选择群成员");
                g.members.get(id).role = OWNER;
                g.members.get(me.id).role = MEMBER;
                g.muted.remove(id);
                touch(st, g);
                return Actions.obj();
            }
            case "applyGroup": {
                User me = req.user();
                Group g = group(st, req);
                if (g.members.containsKey(me.id)) throw new Refused("你已在该群中");
                FriendActions.FriendState fs = st.part(FriendActions.FriendState.class);
                if (fs.pending(me.id, null, g.id) == null) {
                    fs.requests.add(new FriendActions.Request(String.valueOf(st.serial()), me.id, null, g.id, req.str("content")));
                }
                return Actions.obj();
            }
            case "requestID": {
                req.session();
                Group g = group(st, req);
                List<String> data = new ArrayList<>();
                for (String id : FriendActions.list(req, "userIds")) if (g.members.containsKey(id)) data.add(id);
                return Actions.obj("data", data);
            }
            case "setName": {
                Group g = managed(st, req, req.user(), 1);
                String name = req.need("group_name");
                if (name.length() > 30) throw new Refused("群名称过长");
                g.name = name;
                return Actions.obj();
            }
            case "setAnnouncement": {
                Group g = managed(st, req, req.user(), 1);
                String text = req.str("announcement");
                g.announcement = text == null ? "" : text;
                return Actions.obj();
            }
            case "setAvatar": {
                Group g = managed(st, req, req.user(), 1);
                g.avatar = req.need("group_avatar");
                return Actions.obj();
            }
            case "updateGroupNickname": {
                User me = req.user();
                Group g = group(st, req);
                Member m = g.members.get(me.id);
                if (m == null) throw new Refused("你不在该群中");
                if ("1".equals(g.nickLocked) && m.role == MEMBER) throw new Refused("群主已禁止修改群昵称");
                m.nick = nick(req);
                touch(st, g);
                return Actions.obj();
            }
            case "updateUserGroupNickname": {
                User me = req.user();
                Group g = managed(st, req, me, 1);
                String id = req.need("user_id");
                if (!g.members.containsKey(id)) throw new Refused("该用户不在群中");
                if (!id.equals(me.id) && rank(g, id) >= rank(g, me.id)) throw new Refused("你没有修改该成员昵称的权限");
                g.members.get(id).nick = nick(req);
                touch(st, g);
                return Actions.obj();
            }
            case "addManage": {
                Group g = owned(st, req, req.user());
                String type = req.has("type") ? req.need("type") : ROLE_NAMES[SUPER_MANAGE];
                int role = List.of(ROLE_NAMES).indexOf(type);
                if (role < SUPER_MANAGE) throw new Refused("参数错误: type");
                List<String> ids = FriendActions.list(req, "user_list");
                if (ids.isEmpty()) throw new Refused("请选择成员");
                for (String id : ids) if (!g.members.containsKey(id) || g.members.get(id).role == OWNER) throw new Refused("请选择群成员");
                for (String id : ids) {
                    g.members.get(id).role = role;
                    g.muted.remove(id);
                }
                touch(st, g);
                return Actions.obj();
            }
            case "removeManage": {
                Group g = owned(st, req, req.user());
                List<String> ids = FriendActions.list(req, "user_list");
                if (ids.isEmpty()) throw new Refused("请选择成员");
                for (String id : ids) if (rank(g, id) <= 0 || g.members.get(id).role == OWNER) throw new Refused("该成员不是管理员");
                for (String id : ids) g.members.get(id).role = MEMBER;
                touch(st, g);
                return Actions.obj();
            }
            case "privateChat": {
                Group g = managed(st, req, req.user(), 1);
                g.privateChat = flag(req, "private_chat");
                return Actions.obj();
            }
            case "prohibitMedia": {
                Group g = managed(st, req, req.user(), 1);
                g.prohibitMedia = flag(req, "prohibit_media");
                return Actions.obj();
            }
            case "setCanUpdateGroupNickname": {
                Group g = managed(st, req, req.user(), 1);
                g.nickLocked = flag(req, "status");
                return Actions.obj();
            }
            case "topUpPackage": {
                req.session();
                List<Object> data = new ArrayList<>();
                for (String[] p : VIP_PACKAGES) {
                    data.add(Actions.obj("id", p[0], "name", p[1], "amount", p[2], "monthAmount", p[2],
                            "quarterAmount", p[3], "yearsAmount", p[4], "continuousAmount", p[5], "equity", p[6]));
                }
                return Actions.obj("data", data);
            }
            case "getVipInfo": {
                req.session();
                Group g = group(st, req);
                return Actions.obj("vip", String.valueOf(vipNow(g)), "vip_expired_date", g.vipExpires == null ? "" : g.vipExpires.toString());
            }
            case "topUp": {
                User me = req.user();
                Group g = group(st, req);
                if (!g.members.containsKey(me.id)) throw new Refused("你不在该群中");
                String[] pkg = null;
                for (String[] p : VIP_PACKAGES) if (p[0].equals(req.need("vip"))) pkg = p;
                if (pkg == null) throw new Refused("套餐不存在");
                String key = req.has("package") ? req.need("package") : "monthAmount";
                int k = List.of(UserActions.PACKAGE_KEYS).indexOf(key);
                if (k < 0) throw new Refused("套餐不存在");
                me.checkPaymentPassword(req.str("payment_password"));
                st.pay(me, new BigDecimal(pkg[2 + k]), "群" + g.name + "开通" + pkg[1]);
                LocalDate from = vipNow(g) > 0 ? g.vipExpires : LocalDate.now();
                g.vip = Integer.parseInt(pkg[0]);
                g.vipExpires = from.plusMonths(UserActions.PACKAGE_MONTHS[k]);
                return Actions.obj("vip", String.valueOf(g.vip), "vip_expired_date", g.vipExpires.toString());
            }
            default:
                throw Actions.unknown("group", action);
        }
    }

    /** Adds a user to a group (an agreed join request); refuses when the group is gone or full. */
    static void join(State st, String groupId, String userId) {
        Group g = st.part(GroupState.class).groups.get(groupId);
        if (g == null) throw new Refused("该群不存在");
        if (g.members.containsKey(userId)) return;
        if (g.members.size() >= MAX_MEMBERS) throw new Refused("群成员已达上限");
        g.members.put(userId, new Member());
        touch(st, g);
    }

    /** -1 not a member, 0 member, 1..3 second-level to super manager, 4 owner. */
    static int rank(State st, String groupId, String userId) {
        Group g = st.part(GroupState.class).groups.get(groupId);
        return g == null ? -1 : rank(g, userId);
    }

    static int rank(Group g, String userId) {
        Member m = g.members.get(userId);
        if (m == null) return -1;
        switch (m.role) {
            case OWNER: return 4;
            case SUPER_MANAGE: return 3;
            case ONE_MANAGE: return 2;
            case TWO_MANAGE: return 1;
            default: return 0;
        }
    }

    static int vipNow(Group g) {
        return g.vipExpires != null && !g.vipExpires.isBefore(LocalDate.now()) ? g.vip : 0;
    }

    private static Group group(State st, Req req) {
        Group g = st.part(GroupState.class).groups.get(req.need("group_id"));
        if (g == null) throw new Refused("该群不存在");
        return g;
    }

    /** The group, when the user ranks at least minRank there (1: any manager). */
    private static Group managed(State st, Req req, User me, int minRank) {
        Group g = group(st, req);
        if (rank(g, me.id) < minRank) throw new Refused("你没有该权限");
        return g;
    }

    private static Group owned(State st, Req req, User me) {
        Group g = group(st, req);
        if (rank(g, me.id) < 4) throw new Refused("只有群主可以操作");
        return g;
    }

    private static String flag(Req req, String key) {
        String v = req.need(key);
        if (!v.equals("0") && !v.equals("1")) throw new Refused("参数错误: " + key);
        return v;
    }

    private static String nick(Req req) {
        String v = req.str("group_nick_name");
        v = v == null ? "" : v.trim();
        if (v.length() > 20) throw new Refused("群昵称过长");
        return v;
    }

    /** After a change of members, roles or nicknames: new member timestamp, relay's member set. */
    private static void touch(State st, Group g) {
        g.updated = Math.max(System.currentTimeMillis(), g.updated + 1);
        sync(st, g);
    }

    private static void sync(State st, Group g) {
        st.groupMembers.put(g.id, new LinkedHashSet<>(g.members.keySet()));
    }

    /** A group control message from the actor, as the app sends them, to the given users but the actor. */
    private static void notice(Req req, Group g, String actor, String type, JsonObject body, Collection<String> to) {
        JsonObject m = new JsonObject();
        long now = System.currentTimeMillis();
        m.addProperty("id", actor + "_" + now + "_" + req.state.serial());
        m.addProperty("time", now);
        m.addProperty("fromId", actor);
        m.addProperty("toId", g.id);
        m.addProperty("ope", "group");
        m.addProperty("type", type);
        m.add("body", body);
        m.addProperty("isPrivate", 0);
        for (String id : new ArrayList<>(to)) if (!id.equals(actor)) req.relay.send(id, m);
    }

    /**
     * GroupInfoBeanV2 for the viewer: members by role list (owner, managers, ordinary members),
     * the viewer's role, and flags as strings. Lists are left out of the group list.
     */
    private static Map<String, Object> bean(Req req, Group g, User me, boolean withMembers) {
        State st = req.state;
        Member mine = g.members.get(me.id);
        int vip = vipNow(g);
        Map<String, Object> m = Actions.obj("group_id", g.id, "group_name", g.name, "group_avatar", g.avatar,
                "members", String.valueOf(g.members.size()), "max_amount", MAX_MEMBERS,
                "last_update_timestamp", String.valueOf(g.updated), "announcement", g.announcement,
                "status", g.nickLocked, "private_chat", g.privateChat, "prohibit_chat", g.prohibitChat,
                "prohibit_media", g.prohibitMedia, "top", "0", "role", mine == null ? -1 : mine.role,
                "vip", String.valueOf(g.vip), "vip_expired_date", g.vipExpires == null ? "" : g.vipExpires.toString(),
                "vip_expired_flag", g.vip > 0 && vip == 0 ? "1" : "0");
        String ownerId = g.owner();
        User owner = st.user(ownerId);
        if (owner != null) m.put("groupowner", memberBean(req, g, owner));
        if (!withMembers) return m;
        List<List<Object>> lists = new ArrayList<>();
        for (int i = 0; i < ROLE_NAMES.length; i++) lists.add(new ArrayList<>());
        List<Object> muted = new ArrayList<>();
        for (Map.Entry<String, Member> e : g.members.entrySet()) {
            User u = st.user(e.getKey());
            if (u == null || e.getValue().role == OWNER) continue;
            lists.get(e.getValue().role).add(memberBean(req, g, u));
            if (g.muted.contains(u.id)) muted.add(memberBean(req, g, u));
        }
        for (int i = 0; i < ROLE_NAMES.length; i++) if (i != OWNER) m.put(ROLE_NAMES[i], lists.get(i));
        m.put("prohibit_chat_list", muted);
        return m;
    }

    private static Map<String, Object> memberBean(Req req, Group g, User u) {
        Map<String, Object> m = UserActions.profile(req, u, false);
        Member member = g.members.get(u.id);
        m.put("group_nick_name", member.nick);
        m.put("role", member.role);
        return m;
    }
}
