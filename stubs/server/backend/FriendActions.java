// Stands in for the app's backend: busiType "friend" (friends with remarks, friend requests and
// group join requests, blacklist). The websocket notices (add_friend, request_friend, delete_friend,
// apply_group) are sent by the app itself and delivered by the relay.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendActions implements Actions {
    /** A friend request (groupId null) or a request to join a group (NewFriendBean.DataDTO). */
    static class Request {
        final String id;
        final String from;
        /** The user asked, or null for a group request (answered by the group's owner and managers). */
        final String to;
        final String groupId;
        final String content;
        /** The remark the asker gave the user asked, applied when agreed. */
        String remark;
        final long time = System.currentTimeMillis();
        /** "0" waiting, "1" agreed, "2" refused. */
        String agree = "0";
        /** Users who removed it from their list (friend/deleteRequestList). */
        final Set<String> hiddenFor = new HashSet<>();

        Request(String id, String from, String to, String groupId, String content) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.groupId = groupId;
            this.content = content;
        }
    }

    public static class FriendState {
        /** userId -> (friendId -> remark given by userId, "" when none); kept symmetric. */
        final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
        final List<Request> requests = new ArrayList<>();

        Map<String, String> of(String userId) {
            return friends.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        }

        boolean areFriends(String a, String b) {
            return of(a).containsKey(b);
        }

        void befriend(String a, String b, String remarkOfA) {
            of(a).putIfAbsent(b, remarkOfA == null ? "" : remarkOfA);
            of(b).putIfAbsent(a, "");
        }

        /** The pending request from one user to another or to a group, or null. */
        Request pending(String from, String to, String groupId) {
            for (Request r : requests) {
                if ("0".equals(r.agree) && r.from.equals(from) && java.util.Objects.equals(r.to, to)
                        && java.util.Objects.equals(r.groupId, groupId)) return r;
            }
            return null;
        }
    }

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        FriendState fs = st.part(FriendState.class);
        switch (action) {
            case "friendList": {
                User me = req.user();
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, String> e : fs.of(me.id).entrySet()) {
                    User u = st.user(e.getKey());
                    if (u != null) data.add(friendBean(req, me, u, e.getValue()));
                }
                return Actions.obj("data", data);
            }
            case "addFriend": {
                User me = req.user();
                User other = existing(st, req.need("userId"));
                if (other.id.equals(me.id)) throw new Refused("不能添加自己为好友");
                if (fs.areFriends(me.id, other.id)) throw new Refused("对方已是你的好友");
                if (blocked(st, other.id, me.id)) throw new Refused("对方拒绝添加你为好友");
                String remark = req.str("remark");
                if (other.friendAddAuto == 1) {
                    fs.befriend(me.id, other.id, remark);
                    return Actions.obj("friend_add_auto", 1);
                }
                Request r = fs.pending(me.id, other.id, null);
                if (r == null) {
                    r = new Request(String.valueOf(st.serial()), me.id, other.id, null, req.str("content"));
                    fs.requests.add(r);
                }
                if (remark != null) r.remark = remark;
                return Actions.obj("friend_add_auto", 0);
            }
            case "requestList": {
                User me = req.user();
                List<Object> data = new ArrayList<>();
                for (int i = fs.requests.size() - 1; i >= 0; i--) {
                    Request r = fs.requests.get(i);
                    if (!r.hiddenFor.contains(me.id) && concerns(st, r, me.id)) data.add(requestBean(req, r, me));
                }
                return Actions.obj("data", data);
            }
            case "request": {
                User me = req.user();
                Request r = null;
                for (Request x : fs.requests) if (x.id.equals(req.need("requestId"))) r = x;
                if (r == null || !answerable(st, r, me.id)) throw new Refused("申请不存在");
                if (!"0".equals(r.agree)) throw new Refused("该申请已处理");
                int agree = req.num("is_agree", -1);
                if (agree != 0 && agree != 1) throw new Refused("参数错误: is_agree");
                r.agree = agree == 1 ? "1" : "2";
                if (agree == 1) {
                    if (r.groupId == null) fs.befriend(r.from, r.to, r.remark);
                    else GroupActions.join(st, r.groupId, r.from);
                }
                return Actions.obj();
            }
            case "deleteRequestList": {
                User me = req.user();
                Set<String> ids = new HashSet<>(list(req, "ids"));
                for (Request r : fs.requests) if (ids.contains(r.id) && concerns(st, r, me.id)) r.hiddenFor.add(me.id);
                return Actions.obj();
            }
            case "remark": {
                User me = req.user();
                String id = req.need("user_id");
                if (!fs.areFriends(me.id, id)) throw new Refused("对方不是你的好友");
                String remark = req.str("remark") == null ? "" : req.str("remark").trim();
                if (remark.length() > 20) throw new Refused("备注过长");
                fs.of(me.id).put(id, remark);
                return Actions.obj();
            }
            case "blackList": {
                User me = req.user();
                List<Object> data = new ArrayList<>();
                for (String id : st.blacklist.getOrDefault(me.id, Collections.emptySet())) {
                    User u = st.user(id);
                    if (u != null) data.add(friendBean(req, me, u, fs.of(me.id).get(id)));
                }
                return Actions.obj("data", data);
            }
            case "addBlackList": {
                User me = req.user();
                User other = existing(st, req.need("user_id"));
                if (other.id.equals(me.id)) throw new Refused("不能拉黑自己");
                st.blacklist.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<>()).add(other.id);
                return Actions.obj();
            }
            case "removeBlackList": {
                User me = req.user();
                Set<String> set = st.blacklist.get(me.id);
                if (set == null || !set.remove(req.need("user_id"))) throw new Refused("对方不在黑名单中");
                return Actions.obj();
            }
            case "delete": {
                User me = req.user();
                String id = req.need("user_id");
                if (!fs.areFriends(me.id, id)) throw new Refused("对方不是你的好友");
                fs.of(me.id).remove(id);
                fs.of(id).remove(me.id);
                return Actions.obj();
            }
            default:
                throw Actions.unknown("friend", action);
        }
    }

    static User existing(State st, String id) {
        User u = st.user(id);
        if (u == null || u.cancelled()) throw new Refused("用户不存在");
        return u;
    }

    static boolean blocked(State st, String owner, String other) {
        return st.blacklist.getOrDefault(owner, Collections.emptySet()).contains(other);
    }

    /** A busiData list of ids: a JSON array, or text with commas. */
    static List<String> list(Req req, String key) {
        List<String> out = new ArrayList<>();
        com.google.gson.JsonElement e = req.data.get(key);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (com.google.gson.JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString().trim());
        } else {
            for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static boolean concerns(State st, Request r, String userId) {
        return r.from.equals(userId) || answerable(st, r, userId);
    }

    private static boolean answerable(State st, Request r, String userId) {
        if (r.groupId == null) return userId.equals(r.to);
        return GroupActions.rank(st, r.groupId, userId) > 0;
    }

    /** A user as UserInfoBean in a friend list: the public profile with the viewer's remark. */
    static Map<String, Object> friendBean(Req req, User me, User u, String remark) {
        Map<String, Object> m = UserActions.profile(req, u, false);
        m.put("remark", remark == null ? "" : remark);
        m.put("relation", req.state.part(FriendState.class).areFriends(me.id, u.id) ? "1" : "0");
        m.put("blacklist", blocked(req.state, me.id, u.id) ? "1" : "0");
        return m;
    }

    /**
     * NewFriendBean.DataDTO: user_* is the one who asked, friend_* the user asked (empty for a
     * group request, which names the group), request_state "1" when the viewer sent it.
     */
    private static Map<String, Object> requestBean(Req req, Request r, User me) {
        State st = req.state;
        User from = st.user(r.from);
        User to = r.to == null ? null : st.user(r.to);
        Map<String, Object> m = Actions.obj("id", r.id, "user_id", r.from,
                "user_name", from == null ? "" : from.name, "avatar", from == null ? "" : from.avatar,
                "premium_no", from == null ? null : from.premiumNo,
                "online", req.relay.online(r.from, false) ? "1" : "0",
                "content", r.content, "is_agree", r.agree, "request_state", r.from.equals(me.id) ? "1" : "0",
                "time", State.format(r.time));
        if (to != null) {
            m.put("friend_user_id", to.id);
            m.put("friend_user_name", to.name);
            m.put("friend_avatar", to.avatar);
            m.put("friend_premium_no", to.premiumNo);
        }
        if (r.groupId != null) {
            GroupActions.Group g = st.part(GroupActions.GroupState.class).groups.get(r.groupId);
            m.put("group_id", r.groupId);
            m.put("group_name", g == null ? "" : g.name);
            m.put("group_avatar", g == null ? "" : g.avatar);
        }
        return m;
    }
}
