/*
 * Runs the feed, collection, VIP, QR-code and web-page screens under Robolectric against the local
 * backend. Tests seed users, posts, comments and collections through register and call. enter logs
 * in through the app and keeps the new token in session, because the login voids the token
 * register gave. Views are then driven and checked against the backend's answers or
 * BackendServer.state(). The helpers at the end answer image pickers and the scanner, find popups
 * and dialog rows, enter the payment password, pass intents through a Parcel, and read Glide's
 * requested URL by reflection.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.bumptech.glide.request.Request;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.CommonFragmentActivity;
import com.tg.component.dialog.PayPwdView;
import com.tg.component.utils.HttpUtil;
import com.tg.component.webkit.agentweb.WebActivity;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.AboutActivity;
import com.valvabex.cn.activitys.DynamicInfoActivity;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.activitys.OthersDynamicActivity;
import com.valvabex.cn.activitys.PublishDynamicActivity;
import com.valvabex.cn.activitys.SuggestionActivity;
import com.valvabex.cn.activitys.UserVIPActivity;
import com.valvabex.cn.activitys.user.MyCodeActivity;
import com.valvabex.cn.activitys.user.MyCollectionActivity;
import com.valvabex.cn.activitys.user.MyCollectionMsgDetailActivity;
import com.valvabex.cn.activitys.user.UpdatePayPassActivity;
import com.valvabex.cn.bean.DynamicBean;
import com.valvabex.cn.goods.GoodsDetailActivity;
import com.valvabex.cn.home.DynamicFragment;
import com.valvabex.cn.home.MainFragment;
import com.valvabex.cn.home.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppRun {

    static {
        // AWT runs headless so BufferedImage and ImageIO can write the test images without a
        // display.
        System.setProperty("java.awt.headless", "true");
    }

    /** The token of the app's session (a login drops the one register gave). */
    private String session;

    // ---- jobs ----------------------------------------------------------------------------

    /** Publish: text with two picked images kept as a draft, brought back, sent with the images uploaded; the feed lists it; the header background is changed through the picker. */
    @Test
    public void publishWithImagesKeepsDraftAndHeaderBackgroundChanges() throws Exception {
        register("13600001701", "feed0001");
        MainActivity main = enter("13600001701", "feed0001");
        String token = session;
        DynamicFragment feed = feedTab(main);
        // The picker path asks for these permissions; granting them lets it start the picker
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        feed.requireView().findViewById(R.id.publish).performClick();
        PublishDynamicActivity publish = follow(main, PublishDynamicActivity.class);
        type(publish, R.id.content, "今天天气很好");
        // Row 0 of the image grid is the add slot; tapping it opens a dialog whose rows clickRow
        // matches by text.
        row(publish.findViewById(R.id.recycler), 0).findViewById(R.id.img).performClick();
        clickRow(ShadowDialog.getLatestDialog(), "从相册选择");
        pick(publish, image("a.png"), image("b.png"));
        // 3 items: the two picked images plus the add slot, which is alone on an empty screen (see
        // below).
        assertEquals(3, adapter(publish.findViewById(R.id.recycler)).getData().size());
        click(publish, R.id.draft);
        // The draft keeps the text and the picked images; the same screen reopened below must show
        // both again.
        assertEquals("草稿保存成功", toast());
        assertTrue(publish.isFinishing());

        feed.requireView().findViewById(R.id.publish).performClick();
        PublishDynamicActivity again = follow(main, PublishDynamicActivity.class);
        assertEquals("今天天气很好", ((EditText) again.findViewById(R.id.content)).getText().toString());
        assertEquals(3, adapter(again.findViewById(R.id.recycler)).getData().size());
        click(again, R.id.publish);
        waitFor("the post published", again::isFinishing);
        assertEquals("发布成功", toast());

        // getList lists newest first, so index 0 is the post just published.
        JsonObject post = result(call(token, "dynamic", "getList", Map.of())).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("今天天气很好", post.get("content").getAsString());
        // imgs is a comma-separated list of upload keys; two images give two keys.
        String[] keys = post.get("imgs").getAsString().split(",");
        assertEquals(2, keys.length);
        for (String key : keys) {
            // endsWith, because a stored file's key may carry more in front of the key the post
            // holds.
            assertTrue("stored " + key, BackendServer.state().files.keySet().stream().anyMatch(k -> k.endsWith(key)));
        }
        BaseQuickAdapter<DynamicBean.DataDTO, ?> list = adapter(feed.requireView().findViewById(R.id.recycler));
        waitFor("the post in the feed", () -> list.getData().size() == 1);
        assertEquals(post.get("id").getAsString(), list.getData().get(0).id);

        // the draft was used up: a new post screen opens empty
        feed.requireView().findViewById(R.id.publish).performClick();
        PublishDynamicActivity empty = follow(main, PublishDynamicActivity.class);
        assertEquals("", ((EditText) empty.findViewById(R.id.content)).getText().toString());
        assertEquals(1, adapter(empty.findViewById(R.id.recycler)).getData().size());

        // header background: picked, uploaded, saved as the user's background and shown
        View header = list.getHeaderLayout();
        header.findViewById(R.id.background).performClick();
        clickRow(ShadowDialog.getLatestDialog(), "从相册选择");
        pick(main, image("bg.png"));
        // toString on the element works even when background is JSON null, so the poll doesn't
        // throw before the save.
        waitFor("the background saved", () -> result(call(token, "user", "getUserInfo", Map.of())).get("background").toString().contains("moment_bg"));
        String background = result(call(token, "user", "getUserInfo", Map.of())).get("background").getAsString();
        assertTrue(BackendServer.state().files.keySet().stream().anyMatch(k -> k.endsWith(background)));
        // The header's URL must be the OSS base from AppPreferences followed by the saved key.
        waitFor("the header shows it", () -> (AppPreferences.getOssurl(app) + background).equals(loadedUrl(header.findViewById(R.id.background))));
        // The backend serves that URL, so the uploaded background can actually be fetched.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(loadedUrl(header.findViewById(R.id.background))).openConnection()).getResponseCode());
    }

    /** Feed paging: 25 posts come as 20 and, on load-more, the other 5; the empty post is refused. */
    @Test
    public void feedListsPostsPagedAndEmptyPostIsRefused() {
        String token = register("13600001702", "feed0002").get("token").getAsString();
        // 25 posts made through the API before login, so the feed's first load sees all of them.
        for (int i = 1; i <= 25; i++) {
            result(call(token, "dynamic", "publish", Map.of("content", "第" + i + "条", "status", "1")));
        }
        MainActivity main = enter("13600001702", "feed0002");
        String mine = session;
        DynamicFragment feed = feedTab(main);
        BaseQuickAdapter<DynamicBean.DataDTO, ?> list = adapter(feed.requireView().findViewById(R.id.recycler));
        // Page size 20: the first load holds 20 of the 25, newest first, so index 0 is the 25th
        // post.
        waitFor("the first page", () -> list.getData().size() == 20);
        assertEquals("第25条", list.getData().get(0).content);
        // Load-more is called directly instead of by a pull gesture.
        feed.onLoadMore(feed.requireView().findViewById(R.id.srl));
        waitFor("the second page", () -> list.getData().size() == 25);
        // 20 + 5 = 25; the oldest post ends up last, at index 24.
        assertEquals("第1条", list.getData().get(24).content);

        feed.requireView().findViewById(R.id.publish).performClick();
        PublishDynamicActivity publish = follow(main, PublishDynamicActivity.class);
        click(publish, R.id.publish);
        assertEquals("请输入内容", toast());
        assertFalse(publish.isFinishing());
        // With pageSize 50 all 25 posts are listed, so the refused empty post added none.
        assertEquals(25, result(call(mine, "dynamic", "getList", Map.of("pageSize", 50))).getAsJsonArray("data").size());
    }

    /** Post detail seen by another user: comments paged, comment, delete the own comment, like and unlike (the owner gets the notices over the relay), collect, report. */
    @Test
    public void postDetailCommentLikeCollectReport() {
        JsonObject owner = register("13600001703", "feed0003");
        String ownerToken = owner.get("token").getAsString();
        String postId = result(call(ownerToken, "dynamic", "publish", Map.of("content", "我的动态"))).get("id").getAsString();
        // 21 comments: the first page shows 20 and leaves one for page 2.
        for (int i = 1; i <= 21; i++) {
            result(call(ownerToken, "dynamic", "comment", Map.of("dynamic_id", postId, "content", "评论" + i)));
        }
        // The two users become friends, so the owner's post appears in this user's feed.
        befriend(register("13600001704", "feed0004"), owner);
        MainActivity main = enter("13600001704", "feed0004");
        String token = session;
        DynamicFragment feed = feedTab(main);
        RecyclerView feedList = feed.requireView().findViewById(R.id.recycler);
        waitFor("the post in the feed", () -> adapter(feedList).getData().size() == 1);
        // Adapter position 0 is the header, so row 1 is the first post.
        row(feedList, 1).findViewById(R.id.layout).performClick();
        // parceled gives the detail screen a parcel copy of the intent, as a real handover would.
        DynamicInfoActivity info = parceled(main, DynamicInfoActivity.class);
        RecyclerView comments = info.findViewById(R.id.recycler);
        BaseQuickAdapter<DynamicBean.Comments.DataDTO, ?> list = adapter(comments);
        waitFor("the first page of comments", () -> list.getData().size() == 20);

        // comment: the dialog's send key; the list reloads from page 1, page 2 brings the new comment
        Object firstShown = list.getData().get(0);
        click(info, R.id.comment_et);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.comment_et);
        input.setText("说得好");
        // Fires the send action on the dialog's input, as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        waitFor("page 1 reloaded", () -> list.getData().size() == 20 && list.getData().get(0) != firstShown);
        info.onLoadMore(null);
        // Page 2 now has the old 21st comment and the new one: 20 + 2 = 22, so the new comment is
        // at index 21.
        waitFor("the new comment", () -> list.getData().size() == 22);
        assertEquals("说得好", list.getData().get(21).content);
        // Row 1 is the owner's comment; its menu icon is hidden for another user's comment.
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.iv_more).getVisibility());

        // delete the own comment through its menu and the confirmation
        row(comments, 22).findViewById(R.id.iv_more).performClick();
        // In this comment menu the view with id collect triggers the delete, which the dialog then
        // confirms.
        popup().findViewById(R.id.collect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // After the delete the list reloads page 1, back to 20 rows.
        waitFor("the comment deleted", () -> "删除成功".equals(toast()) && list.getData().size() == 20);
        // The owner's 21 comments remain once the new one is gone.
        assertEquals(21, result(call(token, "dynamic", "getComment", Map.of("dynamic_id", postId, "pageSize", 50))).get("total").getAsInt());

        // like: the owner gets the notice over the relay; unlike
        View bottom = (View) info.findViewById(R.id.comment_et).getParent();
        bottom.findViewById(R.id.thumbsUp).performClick();
        waitFor("the like saved", () -> likes(token) == 1);
        assertEquals("1人赞了", ((TextView) list.getHeaderLayout().findViewById(R.id.thumbsUp)).getText().toString());
        // The owner never connected, so the relay keeps the notices queued; one each of types "1"
        // and "3" must be there.
        waitFor("the notices to the owner", () -> notices(owner, "1") == 1 && notices(owner, "3") == 1);
        bottom.findViewById(R.id.thumbsUp).performClick();
        waitFor("the like taken back", () -> likes(token) == 0);
        assertEquals("0人赞了", ((TextView) list.getHeaderLayout().findViewById(R.id.thumbsUp)).getText().toString());

        // collect: the post stays in the feed
        bottom.findViewById(R.id.add_collect).performClick();
        waitFor("collected", () -> "已收藏".equals(toast()));
        // Collecting reloads the feed, which must still list the post.
        waitFor("the feed reloaded", () -> adapter(feedList).getData().size() == 1);
        // Type "2" collections list the post, with collect_id equal to the post id.
        JsonArray collected = result(call(token, "collect", "getList", Map.of("type", "2"))).getAsJsonArray("data");
        assertEquals(1, collected.size());
        assertEquals(postId, collected.get(0).getAsJsonObject().get("collect_id").getAsString());

        // report: the header's menu offers report (not delete) on another user's post
        list.getHeaderLayout().findViewById(R.id.more).performClick();
        // The header menu's report view carries the report label on another user's post.
        TextView report = popup().findViewById(R.id.report);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        SuggestionActivity suggestion = follow(info, SuggestionActivity.class);
        type(suggestion, R.id.content_et, "不实内容");
        click(suggestion, R.id.btn_submit);
        waitFor("the report sent", suggestion::isFinishing);
        // The report ends up as the first entry of the backend's suggestions.
        Map<String, Object> sent = BackendServer.state().suggestions.get(0);
        assertEquals("不实内容", sent.get("content"));
    }

    /** The owner deletes the own post from its detail; the feed drops it; another user can't delete it. */
    @Test
    public void ownerDeletesOwnPost() {
        String token = register("13600001705", "feed0005").get("token").getAsString();
        String postId = result(call(token, "dynamic", "publish", Map.of("content", "要删的"))).get("id").getAsString();
        String other = register("13600001706", "feed0006").get("token").getAsString();
        // The API refuses a delete from anyone but the owner, shown before the owner deletes
        // through the app.
        JsonObject refused = call(other, "dynamic", "delete", Map.of("dynamic_id", postId));
        assertEquals("只能删除自己的动态", refused.get("message").getAsString());

        MainActivity main = enter("13600001705", "feed0005");
        String mine = session;
        DynamicFragment feed = feedTab(main);
        RecyclerView feedList = feed.requireView().findViewById(R.id.recycler);
        waitFor("the post in the feed", () -> adapter(feedList).getData().size() == 1);
        row(feedList, 1).findViewById(R.id.layout).performClick();
        DynamicInfoActivity info = parceled(main, DynamicInfoActivity.class);
        ((RecyclerView) info.findViewById(R.id.recycler)).getAdapter();
        adapter(info.findViewById(R.id.recycler)).getHeaderLayout().findViewById(R.id.more).performClick();
        // The same view id reads as delete on the user's own post.
        TextView delete = popup().findViewById(R.id.report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("the post deleted", info::isFinishing);
        assertEquals(0, result(call(mine, "dynamic", "getList", Map.of())).getAsJsonArray("data").size());
        idle();
        // idle lets the feed drop the post after the detail screen finishes.
        assertEquals(0, adapter(feedList).getData().size());
    }

    /** Another user's page from the feed's avatar: name and id, their posts only, their info; a stranger's posts stay out of the feed. */
    @Test
    public void othersPageShowsTheirPostsAndInfo() {
        JsonObject other = register("13600001707", "feed0007");
        String otherToken = other.get("token").getAsString();
        // The profile values set here are checked as shown text on the info page.
        result(call(otherToken, "user", "setUserInfo", Map.of("sex", "2", "educational", "本科")));
        result(call(otherToken, "dynamic", "publish", Map.of("content", "他的第一条")));
        result(call(otherToken, "dynamic", "publish", Map.of("content", "他的第二条")));
        JsonObject mine = register("13600001708", "feed0008");
        String token = mine.get("token").getAsString();
        result(call(token, "dynamic", "publish", Map.of("content", "我的")));
        befriend(mine, other);
        JsonObject stranger = register("13600001711", "feed0011");
        // A stranger's post: it must stay out of the feed but can still be listed by user_id.
        result(call(stranger.get("token").getAsString(), "dynamic", "publish", Map.of("content", "陌生人的")));

        MainActivity main = enter("13600001708", "feed0008");
        RecyclerView feedList = feedTab(main).requireView().findViewById(R.id.recycler);
        // 3 posts: the friend's two and the user's own; the stranger's is not among them.
        waitFor("the feed", () -> adapter(feedList).getData().size() == 3);
        assertTrue(adapter(feedList).getData().stream().noneMatch(d -> "陌生人的".equals(((DynamicBean.DataDTO) d).content)));
        assertEquals(1, result(call(session, "dynamic", "getList", Map.of("user_id", stranger.get("user_id").getAsString()))).getAsJsonArray("data").size());
        // Newest first, the data reads [own, friend's second, friend's first]; row 2 is data index
        // 1, the friend's second post.
        row(feedList, 2).findViewById(R.id.avatar).performClick();
        OthersDynamicActivity page = follow(main, OthersDynamicActivity.class);
        String otherId = other.get("user_id").getAsString();
        TextView name = page.findViewById(R.id.name);
        waitFor("the user's name", () -> name.getText().length() > 0);
        assertEquals("ID " + otherId, ((TextView) page.findViewById(R.id.userId)).getText().toString());

        // Fragment 0 of the page lists the user's posts, fragment 1 shows their profile.
        List<Fragment> pages = page.getSupportFragmentManager().getFragments();
        View posts = pages.get(0).requireView();
        BaseQuickAdapter<DynamicBean.DataDTO, ?> list = adapter(posts.findViewById(R.id.recycler));
        waitFor("their posts", () -> list.getData().size() == 2);
        // Newest first, so the second post leads and the first is at index 1.
        assertEquals("他的第二条", list.getData().get(0).content);
        assertEquals(otherId, list.getData().get(1).user_id);
        View infoPage = pages.get(1).requireView();
        waitFor("their info", () -> ((TextView) infoPage.findViewById(R.id.id)).getText().toString().equals(otherId));
        assertEquals("女", ((TextView) infoPage.findViewById(R.id.sex)).getText().toString());
        assertEquals("本科", ((TextView) infoPage.findViewById(R.id.educational)).getText().toString());
    }


    /** Collections by type: goods, a post and a chat message listed under their tabs and in "all", each opened, one deleted. */
    @Test
    public void collectionsListedOpenedAndDeleted() {
        register("13600001709", "feed0009");
        MainActivity main = enter("13600001709", "feed0009");
        String token = session;
        JsonObject post = publishAndGet(token, "收藏这条");
        // Collect type "1" with collect_id "101"; opening it must pass that id as spuId.
        result(call(token, "collect", "add", Map.of("type", "1", "collect_id", "101", "title", "无线蓝牙耳机", "content", "{}")));
        // A type "2" collection carries the post's JSON as its content, from which the detail
        // screen is filled.
        result(call(token, "collect", "add", Map.of("type", "2", "collect_id", post.get("id").getAsString(),
                "title", "收藏这条", "content", post.toString())));
        // A type "3" collection holds a text message as JSON, shown by the message detail screen.
        result(call(token, "collect", "add", Map.of("type", "3", "collect_id", "m1", "title", "你好",
                "content", "{\"content\":\"你好\",\"messageType\":\"text\"}")));

        MeFragment me = meTab(main);
        me.requireView().findViewById(R.id.my_collection).performClick();
        MyCollectionActivity collections = follow(main, MyCollectionActivity.class);
        ViewPager pager = collections.findViewById(R.id.viewPager);
        // Pager page 0 lists all collections and pages 1 to 3 list types 1 to 3.
        assertEquals("聊天记录", pager.getAdapter().getPageTitle(3).toString());
        View[] pages = new View[4];
        for (int i = 0; i < 4; i++) {
            // instantiateItem creates each page's fragment, so requireView works even for pages
            // never shown.
            pages[i] = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).requireView();
        }
        // All three collections on page 0, then one on each type page.
        waitFor("all collections", () -> adapter(pages[0].findViewById(R.id.recycler)).getData().size() == 3);
        for (int type = 1; type <= 3; type++) {
            RecyclerView list = pages[type].findViewById(R.id.recycler);
            waitFor("collections of type " + type, () -> adapter(list).getData().size() == 1);
        }
        // Type pages have no header, so row 0 is data index 0.
        assertEquals("动态", ((TextView) row(pages[2].findViewById(R.id.recycler), 0).findViewById(R.id.type)).getText().toString());

        row(pages[1].findViewById(R.id.recycler), 0).performClick();
        assertEquals("101", follow(collections, GoodsDetailActivity.class).getIntent().getStringExtra("spuId"));
        row(pages[2].findViewById(R.id.recycler), 0).performClick();
        DynamicInfoActivity info = parceled(collections, DynamicInfoActivity.class);
        assertEquals("收藏这条", ((TextView) adapter(info.findViewById(R.id.recycler)).getHeaderLayout().findViewById(R.id.content)).getText().toString());
        row(pages[3].findViewById(R.id.recycler), 0).performClick();
        MyCollectionMsgDetailActivity msg = follow(collections, MyCollectionMsgDetailActivity.class);
        TextView text = msg.findViewById(R.id.txt_layout);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("你好", text.getText().toString());

        RecyclerView messages = pages[3].findViewById(R.id.recycler);
        // A long press opens the delete confirmation that the next lines accept.
        row(messages, 0).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("the message collection deleted", () -> adapter(messages).getData().isEmpty());
        // The other two collections remain on the backend.
        assertEquals(2, result(call(token, "collect", "getList", Map.of())).getAsJsonArray("data").size());
    }

    /** VIP: the packages show; a top-up first asks for a payment password, then is refused with an empty wallet, then succeeds once money is credited, and the Me tab shows VIP. */
    @Test
    public void vipTopUpNeedsPaymentPasswordAndBalance() {
        JsonObject user = register("13600001710", "feed0010");
        MainActivity main = enter("13600001710", "feed0010");
        String token = session;
        MeFragment me = meTab(main);
        // The opened-VIP layout is kept now and checked at the end, after the purchase.
        View opened = me.requireView().findViewById(R.id.me_vip_layout_open);
        waitFor("the Me tab", () -> me.requireView().findViewById(R.id.me_vip_layout).getVisibility() == View.VISIBLE);
        me.requireView().findViewById(R.id.me_vip_layout).performClick();
        UserVIPActivity vip = follow(main, UserVIPActivity.class);
        RecyclerView levels = vip.findViewById(R.id.recyclerView);
        RecyclerView periods = vip.findViewById(R.id.recyclerView2);
        // 2 levels and 4 periods make up the package lists.
        waitFor("the packages", () -> adapter(levels).getData().size() == 2 && adapter(periods).getData().size() == 4);
        assertEquals("未开通会员", ((TextView) vip.findViewById(R.id.tv_title)).getText().toString());

        row(periods, 0).performClick();
        idle();
        click(vip, R.id.btn_ok);
        // With no payment password yet, the purchase stops with a toast and opens the password
        // screen.
        assertEquals("请先设置支付密码", toast());
        UpdatePayPassActivity setPass = follow(vip, UpdatePayPassActivity.class);
        // Printed codes are counted first so the wait can spot the new one.
        int codes = BackendServer.printedCodes().size();
        click(setPass, R.id.tv_send_code);
        waitFor("the code", () -> BackendServer.printedCodes().size() > codes);
        type(setPass, R.id.et_code, BackendServer.lastCode("13600001710"));
        type(setPass, R.id.et_pwd, "2468");
        type(setPass, R.id.et_pwd_confirm, "2468");
        click(setPass, R.id.btn_submit);
        waitFor("the payment password set", () -> "Y".equals(result(call(token, "user", "getUserInfo", Map.of())).get("is_payment_password").getAsString()));
        // Resuming the VIP screen makes it reload the profile, which now has a payment password.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vip);
        // The screen's own profile copy is read, since the next tap checks that copy, not the
        // backend.
        waitFor("the profile reloaded by the VIP screen", () -> "Y".equals(vipScreenUser(vip).getIs_payment_password()));

        click(vip, R.id.btn_ok);
        pay(vip, "2468");
        // An empty wallet is refused: the screen stays open and the VIP flag stays 0.
        waitFor("the refusal", () -> "余额不足".equals(toast()));
        assertFalse(vip.isFinishing());
        assertEquals(0, result(call(token, "user", "getUserInfo", Map.of())).get("vip").getAsInt());

        // Crediting 100 lets the same package succeed on the next try.
        BackendServer.credit(user.get("user_id").getAsString(), "100");
        click(vip, R.id.btn_ok);
        pay(vip, "2468");
        waitFor("the top-up", vip::isFinishing);
        assertEquals("开通成功", toast());
        JsonObject info = result(call(token, "user", "getUserInfo", Map.of()));
        assertEquals(1, info.get("vip").getAsInt());
        // The balance must have dropped below the 100 credited, so the price was charged.
        assertTrue(new java.math.BigDecimal(info.get("amount").getAsString()).compareTo(new java.math.BigDecimal("100")) < 0);
        waitFor("VIP in the Me tab", () -> opened.getVisibility() == View.VISIBLE);
        // The Me tab shows the expiry date the backend returns, after a fixed label.
        assertEquals("到期时间：" + info.get("vip_expired_date").getAsString(),
                ((TextView) me.requireView().findViewById(R.id.vip_time_tv)).getText().toString());
    }

    private static com.valvabex.cn.bean.UserBean vipScreenUser(UserVIPActivity vip) {
        try {
            // mUserBean is private to UserVIPActivity, so it is read by reflection.
            java.lang.reflect.Field f = UserVIPActivity.class.getDeclaredField("mUserBean");
            f.setAccessible(true);
            com.valvabex.cn.bean.UserBean bean = (com.valvabex.cn.bean.UserBean) f.get(vip);
            // An empty bean replaces null, so the poll reads a null getter value instead of
            // throwing.
            return bean != null ? bean : new com.valvabex.cn.bean.UserBean();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** QR codes: my code holds my id; the scanner decodes a picked code image and opens the user's page, then a group's. */
    @Test
    public void myCodeAndScannerOpenUserAndGroup() throws Exception {
        JsonObject other = register("13600001711", "feed0011");
        JsonObject me = register("13600001712", "feed0012");
        MainActivity main = enter("13600001712", "feed0012");
        // The group has the other user as member, so scanning its code opens a real group.
        String groupId = result(call(session, "group", "create", Map.of("user_list", List.of(other.get("user_id").getAsString()))))
                .get("group_id").getAsString();
        View add = main.findViewById(R.id.add_iv);
        waitFor("the conversation tab", () -> add != null);

        add.performClick();
        clickRow(popup().findViewById(R.id.recyclerView), "二维码");
        MyCodeActivity code = follow(main, MyCodeActivity.class);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // My code is decoded back from the shown bitmap and must be the fixed prefix followed by
        // my id.
        assertEquals("userId22222:" + me.get("user_id").getAsString(), QRCodeDecoder.syncDecodeQRCode(shown));

        // The scanner needs the camera permission before it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // scan feeds the generated QR image through the scanner's album and returns the activity
        // the tab then started.
        Intent opened = scan(main, add, qrImage("userId22222:" + other.get("user_id").getAsString()));
        assertEquals(FriendUserInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other.get("user_id").getAsString(), opened.getStringExtra("userId"));
        opened = scan(main, add, qrImage("groupId22222:" + groupId));
        assertEquals(GroupInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(groupId, opened.getStringExtra("groupId"));
    }

    /** Web pages: the user agreement and the privacy policy open in WebActivity; they can't load here, so the error view shows. */
    @Test
    public void agreementAndPrivacyPagesShowTheirErrorView() {
        register("13600001713", "feed0013");
        MainActivity main = enter("13600001713", "feed0013");
        meTab(main).requireView().findViewById(R.id.tv_version).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        // Pairs of label and expected URL, in the same order as the view ids below.
        String[][] links = {{"用户协议", HttpUtil.H5_USER_AGREEMENT}, {"隐私政策", HttpUtil.H5_PRIVACY_POLICY}};
        int[] ids = {R.id.tv_user_xy, R.id.tv_user_zc};
        for (int i = 0; i < 2; i++) {
            click(about, ids[i]);
            WebActivity web = follow(about, WebActivity.class);
            View root = web.getWindow().getDecorView();
            WebView page = views(root, WebView.class).get(0);
            // WebActivity must have loaded the agreement's or the policy's URL.
            assertEquals(links[i][1], shadowOf(page).getLastLoadedUrl());
            String url = links[i][1];
            // The error is delivered by hand through the page's WebViewClient, as a failed
            // main-frame load would report it.
            shadowOf(page).getWebViewClient().onReceivedError(page, new android.webkit.WebResourceRequest() {
                @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return false; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
            }, new android.webkit.WebResourceError() {
                @Override public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            idle();
            // The refresh view is the error view, which must be shown after the error.
            View error = web.findViewById(R.id.refresh);
            assertNotNull("no error view", error);
            assertTrue(error.isShown());
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    /** AppRun.logIn, keeping the app's token: logging in voids the one register answered. */
    private MainActivity enter(String phone, String password) {
        // AppRun.logIn does the login; the token it leaves in UserPreferences is the one that
        // stays valid.
        MainActivity main = logIn(phone, password);
        session = UserPreferences.getLoginToken();
        return main;
    }

    private JsonObject publishAndGet(String token, String content) {
        result(call(token, "dynamic", "publish", Map.of("content", content)));
        // Newest first, so index 0 is the post just published, returned as its full JSON.
        return result(call(token, "dynamic", "getList", Map.of())).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private MeFragment meTab(MainActivity main) {
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        // After switching tabs, idle lets the Me fragment be attached before it is returned.
        tabs.setCurrentTab(MainFragment.TAB_ME);
        idle();
        return (MeFragment) tabs.getFragment();
    }

    /** Types the payment password into the PayFragment the screen shows. */
    private static void pay(androidx.fragment.app.FragmentActivity activity, String password) {
        // idle lets the PayFragment the tap asked for be added before it is looked up.
        idle();
        // The payment dialog is found by its "Pay" tag.
        androidx.fragment.app.DialogFragment pay = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Pay");
        assertNotNull("no payment dialog", pay);
        PayPwdView input = pay.getDialog().findViewById(R.id.pay_pwd_view);
        input.getInputView().setText(password);
        idle();
    }

    /** Opens the scanner from the conversation tab's menu, answers its album with the picture, hands its result back; returns what the tab opened. */
    private Intent scan(MainActivity main, View add, File picture) {
        add.performClick();
        clickRow(popup().findViewById(R.id.recyclerView), "扫一扫");
        // The menu starts the scanner for a result; its intent is taken from the shadow.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no scanner", started);
        // The scanner is started from that same intent, so it sees the extras the app passed.
        CommonFragmentActivity scanner = launch(CommonFragmentActivity.class, started.intent);
        // The album button is found by its text, since the scanner's layout is not the app's.
        TextView album = findText(scanner.getWindow().getDecorView(), "相册");
        assertNotNull("no album button", album);
        album.performClick();
        idle();
        pick(scanner, picture);
        // The scanner finishes once it has decoded the picked image.
        waitFor("the code decoded", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result goes back to the main activity, which then opens the user's or the
        // group's page.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        return next;
    }

    private File qrImage(String content) throws Exception {
        // Encodes the content as a 240 by 240 QR matrix with zxing.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Set modules black, others white, for ImageIO to write as PNG.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file name comes from the content's hash, so the two scans in one test write
        // different files.
        File file = new File(app.getCacheDir(), "qr" + content.hashCode() + ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    private static TextView findText(View view, String text) {
        for (TextView t : views(view, TextView.class)) {
            // contentEquals compares with any CharSequence, including a styled text.
            if (text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // The root itself counts, then every child, depth first.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** follow(), with the intent written to a parcel and read back, as Android hands it over (the extras are copies). */
    private <A extends Activity> A parceled(Activity from, Class<A> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Writing and reading the Intent through a Parcel copies its extras, as a real handover
        // does.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // The read must start from the beginning of the parcel.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return launch(expected, copy);
    }

    /**
     * Switches MainFragment to the feed tab and idles so the fragment's view exists.
     */
    private DynamicFragment feedTab(MainActivity main) {
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        tabs.setCurrentTab(MainFragment.TAB_DYNAMIC);
        idle();
        return (DynamicFragment) tabs.getFragment();
    }

    private static JsonObject result(JsonObject answer) {
        // Fails unless code is 0, with the whole answer as the message.
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return answer.getAsJsonObject("result");
    }

    private static int likes(String token) {
        // thumbs_up_num of the newest post, the one the detail screen is showing.
        return result(call(token, "dynamic", "getList", Map.of())).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("thumbs_up_num").getAsInt();
    }

    /** How many feed notices of the type wait on the relay for the (offline) owner. */
    private static int notices(JsonObject owner, String type) {
        int n = 0;
        // Holds the state's monitor while walking the owner's offline queue.
        synchronized (BackendServer.state()) {
            // An empty list when nothing is queued for the owner.
            for (JsonObject m : BackendServer.state().offline.getOrDefault(owner.get("user_id").getAsString(), List.of())) {
                JsonElement body = m.get("body");
                // Only "dynamic" messages with an object body and the given inner type are
                // counted.
                if ("dynamic".equals(m.get("type").getAsString()) && body.isJsonObject()
                        && type.equals(body.getAsJsonObject().get("type").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(View recycler) {
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) recycler).getAdapter();
    }

    /** The view of an adapter row, laid out as the screen shows it. */
    private static View row(View recycler, int position) {
        RecyclerView rv = (RecyclerView) recycler;
        // Measured at 1080 by 20000 and laid out so that every row, even far down, gets a view
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private View popup() {
        idle();
        // The popup the app opened most recently, after idle lets it appear.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no popup", window);
        return window.getContentView();
    }

    private void clickRow(Dialog dialog, String text) {
        clickRow(dialog.findViewById(R.id.recyclerView), text);
    }

    private void clickRow(View recycler, String text) {
        RecyclerView list = (RecyclerView) recycler;
        for (int i = 0; i < adapter(list).getData().size(); i++) {
            View row = row(list, i);
            // Rows are matched on the exact text of their tv_name.
            if (text.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // No row with that text fails the test.
        throw new AssertionError("no row " + text);
    }

    private File image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // An 8 by 8 blank PNG in the cache dir, enough for the picker and the upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Answers the picker the activity started last, as LQRImagePicker does. */
    private void pick(Activity activity, File... files) {
        // The picker is the activity this screen started for a result most recently.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", started);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File f : files) {
            items.add(new ImageItem(f.getAbsolutePath()));
        }
        // The picked paths go back as ImageItems under EXTRA_RESULT_ITEMS.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        idle();
    }

    /** The address Glide was asked to show in the view, or null. */
    private static String loadedUrl(View view) {
        try {
            // Glide keeps its request as a view tag under glide_custom_view_target_tag; no tag
            // means nothing was requested.
            Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            if (request == null) return null;
            // The request's private model field holds the loaded address; String.valueOf gives
            // "null" for a null model.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
