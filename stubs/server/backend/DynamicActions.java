// Stands in for the app's backend: busiType "dynamic" (the feed: posts with images, comments and
// likes; counts and the viewer's is_thumbs_up / is_collect_up computed per request). The like and
// comment notices to a post's author are sent by the app over the websocket.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicActions implements Actions {
    static class Post {
        String id, userId, content, imgs, status;
        long time;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, userId, content;
        long time;
    }

    public static class DynamicState {
        /** Newest first. */
        final List<Post> posts = new ArrayList<>();
    }

    @Override
    public Object act(String action, Req req) {
        State st = req.state;
        DynamicState ds = st.part(DynamicState.class);
        switch (action) {
            case "getList": {
                User me = req.user();
                String userId = req.str("user_id");
                boolean one = userId != null && !userId.isEmpty();
                User owner = one ? st.user(userId) : me;
                if (owner == null) throw new Refused("用户不存在");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Post p : ds.posts) {
                    User author = st.user(p.userId);
                    if (author == null || author.cancelled() || (one && !p.userId.equals(userId))) continue;
                    // the feed itself: the user's own posts and those of the user's friends
                    if (!one && !p.userId.equals(me.id) && !st.part(FriendActions.FriendState.class).areFriends(me.id, p.userId)) continue;
                    if (!"1".equals(p.status) && !p.userId.equals(me.id)) continue;
                    found.add(bean(st, p, me));
                }
                Map<String, Object> page = CollectActions.page(found, req.num("pageNumber", 1), req.num("pageSize", 20));
                page.put("background", owner.background);
                return page;
            }
            case "publish": {
                User me = req.user();
                String content = req.str("content");
                String imgs = req.str("imgs");
                if ((content == null || content.trim().isEmpty()) && (imgs == null || imgs.trim().isEmpty())) {
                    throw new Refused("请输入内容或选择图片");
                }
                Post p = new Post();
                p.id = String.valueOf(st.serial());
                p.userId = me.id;
                p.content = content == null ? "" : content;
                p.imgs = imgs == null ? "" : imgs.trim();
                p.status = req.has("status") ? req.need("status") : "1";
                p.time = System.currentTimeMillis();
                ds.posts.add(0, p);
                return Actions.obj("id", p.id);
            }
            case "delete": {
                User me = req.user();
                Post p = post(ds, req);
                if (!p.userId.equals(me.id)) throw new Refused("只能删除自己的动态");
                ds.posts.remove(p);
                return Actions.obj();
            }
            case "getComment": {
                req.session();
                Post p = post(ds, req);
                List<Map<String, Object>> data = new ArrayList<>();
                for (Comment c : p.comments) {
                    User u = st.user(c.userId);
                    data.add(Actions.obj("id", c.id, "user_id", c.userId, "content", c.content, "time", c.time,
                            "user_name", u == null || u.cancelled() ? "" : u.name, "avatar", u == null ? "" : u.avatar));
                }
                return CollectActions.page(data, req.num("pageNumber", 1), req.num("pageSize", 20));
            }
            case "comment": {
                User me = req.user();
                Post p = post(ds, req);
                String content = req.need("content");
                if (content.length() > 500) throw new Refused("评论过长");
                Comment c = new Comment();
                c.id = String.valueOf(st.serial());
                c.userId = me.id;
                c.content = content;
                c.time = System.currentTimeMillis();
                p.comments.add(c);
                return Actions.obj("id", c.id);
            }
            case "deleteComment": {
                User me = req.user();
                String id = req.need("dynamic_id");
                for (Post p : ds.posts) {
                    for (Comment c : p.comments) {
                        if (!c.id.equals(id)) continue;
                        if (!c.userId.equals(me.id) && !p.userId.equals(me.id)) throw new Refused("只能删除自己的评论");
                        p.comments.remove(c);
                        return Actions.obj();
                    }
                }
                throw new Refused("评论不存在");
            }
            case "thumbsUp":
                post(ds, req).likes.add(req.user().id);
                return Actions.obj();
            case "cancelThumbsUp":
                post(ds, req).likes.remove(req.user().id);
                return Actions.obj();
            default:
                throw Actions.unknown("dynamic", action);
        }
    }

    private static Post post(DynamicState ds, Req req) {
        String id = req.need("dynamic_id");
        for (Post p : ds.posts) if (p.id.equals(id)) return p;
        throw new Refused("动态不存在");
    }

    /** DynamicBean.DataDTO as the viewer sees it. */
    private static Map<String, Object> bean(State st, Post p, User viewer) {
        User u = st.user(p.userId);
        boolean collected = st.part(CollectActions.CollectState.class).has(viewer.id, p.id, "2");
        return Actions.obj("id", p.id, "user_id", p.userId, "content", p.content, "time", p.time,
                "user_name", u.name, "avatar", u.avatar, "imgs", p.imgs,
                "thumbs_up_num", p.likes.size(), "comments_num", p.comments.size(),
                "is_thumbs_up", p.likes.contains(viewer.id) ? "Y" : "N", "is_collect_up", collected ? "Y" : "N",
                "is_draft", "1".equals(p.status) ? "0" : "1", "status", p.status);
    }
}
