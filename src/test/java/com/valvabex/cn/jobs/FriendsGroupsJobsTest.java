/*
 * Drives the app under Robolectric as user A through the friend, group and group VIP screens, with
 * B, C and D set up through the server facade (call, register, logInServer, createGroup) and,
 * where a socket notice matters, connected as Peer clients of the relay. A typical test prepares
 * users, friendships and groups on the server first, then logs A in with logInA, then clicks
 * through screens and checks three things: the toasts, the server's state (groupInfo, memberIds,
 * friendNames) and the notices B or D received. Screen contents are read as the texts of a
 * RecyclerView's laid-out rows, and rows are found and clicked by those texts or by their adapter
 * position. Every Peer goes into the peers list so that it is closed after each test.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.contacts.AddFriendActivity;
import com.app.im.ui.contacts.BlackListActivity;
import com.app.im.ui.contacts.ContactsFragment;
import com.app.im.ui.contacts.FriendRemarkActivity;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.contacts.NewFriendActivity;
import com.app.im.ui.contacts.NewGroupFragment;
import com.app.im.ui.contacts.SearchGroupActivity;
import com.app.im.ui.contacts.SearchUserActivity;
import com.app.im.ui.contacts.SearchUserNewActivity;
import com.app.im.ui.contacts.SelectContactsActivity;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.group.AddGroupMeberActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.ui.group.GroupMemberManageActivity;
import com.app.im.ui.group.GroupVIPActivity;
import com.app.im.ui.group.MyGroupListActivity;
import com.app.im.ui.group.OwnerTransferActivity;
import com.app.im.ui.group.SelectGroupMemberActivity;
import com.app.im.ui.group.SettingManagerActivity;
import com.app.im.ui.group.UpdateGroupMyNickActivity;
import com.app.im.ui.group.UpdateGroupNameActivity;
import com.app.im.ui.group.UpdateGroupNoticeActivity;
import com.google.gson.JsonElement;
import com.lqr.imagepicker.bean.ImageItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.app.im.util.UserGroupInfoManager;
import com.tg.component.dialog.PayFragment;
import com.tg.component.dialog.PayPwdView;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.home.MainFragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Friends, groups and group VIP: user A runs the app, the others are second clients of
 * the facade and, where a notice matters, plain websocket clients of the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsGroupsJobsTest extends AppRun {
    /**
     * Filled by connect; closeSockets empties none of it, but each test run gets a new instance of
     * the class.
     */
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void closeSockets() throws Exception {
        // Closes every client the test connected, so that no socket carries over into the next
        // test.
        for (Peer p : peers) p.closeBlocking();
    }

    @Test
    public void userFoundByPhoneGetsRequestAndOnAcceptBothListsShowEachOther() throws Exception {
        String a = register("13800001001", "pass1001").get("user_id").getAsString();
        JsonObject b = register("13800001002", "pass1002");
        String bTok = b.get("token").getAsString();
        // The search result is recognised by this display name.
        call(bTok, "user", "setUserInfo", Map.of("name", "Bob"));
        // B connects before A acts, so B's queue already holds the add_friend notice when the test
        // asks for it.
        Peer peerB = connect(b);
        MainActivity main = logInA("13800001001", "pass1001");

        SearchUserActivity search = launch(SearchUserActivity.class);
        type(search, R.id.search_tv, "13800001002");
        click(search, R.id.search_iv);
        RecyclerView found = search.findViewById(R.id.recycler);
        waitFor("the search result", () -> rowTexts(found).contains("Bob"));
        // Child id 0 clicks the whole first row, which opens the user's profile.
        clickRow(found, 0, 0);
        FriendUserInfoActivity info = follow(search, FriendUserInfoActivity.class);
        // The add button only becomes visible once the profile has bound, so the test waits for it
        // before clicking.
        waitFor("the add button", () -> info.findViewById(R.id.tv_add_friend).getVisibility() == View.VISIBLE);
        click(info, R.id.tv_add_friend);
        AddFriendActivity add = follow(info, AddFriendActivity.class);
        type(add, R.id.content, "hello Bob");
        type(add, R.id.remark, "Bobby");
        click(add, R.id.post);
        // A sent request finishes the add screen, and the test waits for that before reading the
        // toast.
        waitFor("the request to be sent", add::isFinishing);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // The request reaches B as an add_friend message from A.
        assertEquals(a, peerB.next("add_friend").get("fromId").getAsString());

        // B sees it and agrees, as B's app does: the answer, then request_friend to A
        JsonObject request = call(bTok, "friend", "requestList", Map.of()).getAsJsonObject("result")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("hello Bob", request.get("content").getAsString());
        // Code 0 means the server accepted B's answer.
        assertEquals(0, call(bTok, "friend", "request", Map.of("requestId", request.get("id").getAsString(), "is_agree", "1"))
                .get("code").getAsInt());
        // B then tells A with request_friend and an empty body, as B's app would, so that A's
        // contacts refresh.
        peerB.sendTo(a, "friend", "request_friend", null);
        // A lists B under the remark A gave, not under B's own name.
        waitFor("B in A's contacts under the remark", () -> contactNames(main).contains("Bobby"));
        // friendNames returns user ids; the failure message prints them.
        assertTrue(friendNames(bTok).toString(), friendNames(bTok).contains(a));
    }

    @Test
    public void requestAcceptedInNewFriendsThenSearchRemarkBlacklistAndDelete() throws Exception {
        String a = register("13800002001", "pass2001").get("user_id").getAsString();
        JsonObject b = register("13800002002", "pass2002");
        String bTok = b.get("token").getAsString();
        String bId = b.get("user_id").getAsString();
        call(bTok, "user", "setUserInfo", Map.of("name", "张伟"));
        Peer peerB = connect(b);
        MainActivity main = logInA("13800002001", "pass2001");
        // Opens the contacts tab now, so its view already exists when the notices below arrive.
        contactNames(main);

        // B asks; B's app announces it with add_friend: A's contacts show the new-request dot
        JsonObject c = register("13800002003", "pass2003");
        // C's request reaches A only through the server, with no socket notice; B's request is
        // followed by add_friend.
        call(c.get("token").getAsString(), "friend", "addFriend", Map.of("userId", a, "content", "我是小蔡", "remark", ""));
        call(bTok, "friend", "addFriend", Map.of("userId", a, "content", "我是张伟", "remark", ""));
        peerB.sendTo(a, "friend", "add_friend", null);
        waitFor("the new-request dot", () -> contacts(main).getView().findViewById(R.id.new_friend_msg).getVisibility() == View.VISIBLE);

        contacts(main).getView().findViewById(R.id.new_friend).performClick();
        NewFriendActivity requests = follow(main, NewFriendActivity.class);
        RecyclerView rows = requests.findViewById(R.id.recyclerView);
        waitFor("the request row", () -> rowTexts(rows).contains("我是张伟"));
        // The rows are found by greeting, since their order is not fixed; tv_agree is the accept
        // button inside the row.
        clickRow(rows, rowOf(rows, "我是张伟"), R.id.tv_agree);
        waitToast("已同意");
        // Accepting sends request_friend from A to B.
        assertEquals(a, peerB.next("request_friend").get("fromId").getAsString());
        assertTrue(friendNames(bTok).contains(a));
        waitFor("B in A's contacts", () -> contactNames(main).contains("张伟"));
        // the other request refused: marked so, and no friendship
        waitFor("the other request", () -> rowTexts(rows).contains("我是小蔡"));
        // The second request is refused from its own row, and C's friend list is then checked for
        // A.
        clickRow(rows, rowOf(rows, "我是小蔡"), R.id.tv_refuse);
        waitToast("已拒绝");
        assertFalse(friendNames(c.get("token").getAsString()).contains(a));
        assertEquals(1, contactNames(main).stream().filter(n -> n.startsWith("ID ")).count());

        // among friends by pinyin initials and full pinyin; an unknown key finds nobody
        SearchUserNewActivity own = launch(SearchUserNewActivity.class);
        RecyclerView ownRows = own.findViewById(R.id.recycler);
        // "zw" matches by the initials of the name, "zhangwei" by its full pinyin, and "li"
        // matches nothing.
        type(own, R.id.search_tv, "zw");
        waitFor("initials match", () -> rowTexts(ownRows).contains("张伟"));
        type(own, R.id.search_tv, "zhangwei");
        waitFor("full pinyin match", () -> rowTexts(ownRows).contains("张伟"));
        type(own, R.id.search_tv, "li");
        waitFor("no match", () -> !rowTexts(ownRows).contains("张伟"));

        // remark from the profile
        RecyclerView contactRows = contacts(main).getView().findViewById(R.id.recycler);
        // Row 0 is B, A's only friend at this point.
        clickRow(contactRows, 0, 0);
        FriendUserInfoActivity info = follow(main, FriendUserInfoActivity.class);
        waitFor("the remark row", () -> info.findViewById(R.id.tv_remark).getVisibility() == View.VISIBLE);
        click(info, R.id.tv_remark);
        FriendRemarkActivity remark = follow(info, FriendRemarkActivity.class);
        type(remark, R.id.remark, "老张");
        // The title's right-hand text saves the remark, which finishes the screen.
        click(remark, R.id.title_right_text);
        waitFor("the remark saved", remark::isFinishing);
        // The remark shows on the still-open profile and in the contacts.
        waitFor("the profile shows it", () -> ((TextView) info.findViewById(R.id.tv_remark)).getText().toString().contains("老张"));
        waitFor("the contacts show it", () -> contactNames(main).contains("老张"));

        // blacklist and back
        click(info, R.id.tv_black);
        waitToast("已加入黑名单");
        BlackListActivity black = launch(BlackListActivity.class);
        RecyclerView blackRows = black.findViewById(R.id.recycler);
        waitFor("the blacklist row", () -> rowTexts(blackRows).contains("老张"));
        clickRow(blackRows, 0, R.id.postTv);
        waitFor("the blacklist emptied", () -> !rowTexts(blackRows).contains("老张"));
        // The server's blacklist for A is empty again.
        assertEquals(0, call(token(), "friend", "blackList", Map.of())
                .getAsJsonObject("result").getAsJsonArray("data").size());

        // delete: gone on both sides, B's app is told
        click(info, R.id.tv_delete_friend);
        waitFor("deleted", info::isFinishing);
        // B is told with delete_friend, and B's friend list on the server no longer holds A.
        assertEquals(a, peerB.next("delete_friend").get("fromId").getAsString());
        assertFalse(friendNames(bTok).contains(a));
        waitFor("B gone from A's contacts", () -> !contactNames(main).contains("老张"));
        // A's own friend list on the server no longer holds B either.
        assertFalse(friendNames(token()).contains(bId));
    }

    @Test
    public void userFoundByIdAndScannedCodeAndRefusedRequestChangesNothing() throws Exception {
        // A's id is not kept here; later code reads it from UserPreferences after login.
        register("13800003001", "pass3001");
        JsonObject b = register("13800003002", "pass3002");
        String bId = b.get("user_id").getAsString();
        String bTok = b.get("token").getAsString();
        call(bTok, "user", "setUserInfo", Map.of("name", "Bea"));
        MainActivity main = logInA("13800003001", "pass3001");

        SearchUserActivity search = launch(SearchUserActivity.class);
        RecyclerView found = search.findViewById(R.id.recycler);
        // A search for an id no user has gives the "搜索的用户不存在" toast and no row.
        type(search, R.id.search_tv, "99999999");
        click(search, R.id.search_iv);
        waitToast("搜索的用户不存在");
        // A user's own id finds them too.
        type(search, R.id.search_tv, bId);
        click(search, R.id.search_iv);
        waitFor("found by ID", () -> rowTexts(found).contains("Bea"));

        // a scanned user code: on the contacts tab it opens the profile, on the search screen it searches
        contactNames(main);
        // Request code 1001 with a code text made of that prefix followed by B's id; on the
        // contacts tab this opens B's profile with the id as the "userId" extra.
        contacts(main).onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "userId22222:" + bId));
        FriendUserInfoActivity info = follow(main, FriendUserInfoActivity.class);
        assertEquals(bId, info.getIntent().getStringExtra("userId"));
        SearchUserActivity scan = launch(SearchUserActivity.class);
        RecyclerView scanned = scan.findViewById(R.id.recycler);
        // The same code text on the search screen runs a search instead.
        scan.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "userId22222:" + bId));
        waitFor("found by code", () -> rowTexts(scanned).contains("Bea"));
        // A code text without that prefix is rejected with the "无效的二维码" toast.
        scan.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "nonsense"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());

        // B has blacklisted A: the server refuses, the screen stays with its message, no request exists
        call(bTok, "friend", "addBlackList", Map.of("user_id", UserPreferences.getUserId()));
        waitFor("the add button", () -> info.findViewById(R.id.tv_add_friend).getVisibility() == View.VISIBLE);
        click(info, R.id.tv_add_friend);
        AddFriendActivity add = follow(info, AddFriendActivity.class);
        click(add, R.id.post);
        // The server refuses the request; the add screen stays open with the toast.
        waitToast("对方拒绝添加你为好友");
        assertFalse(add.isFinishing());
        // B has no pending request from A.
        assertEquals(0, call(bTok, "friend", "requestList", Map.of()).getAsJsonObject("result").getAsJsonArray("data").size());
    }

    @Test
    public void groupCreatedFromContactsReachesMembersAndIsListed() throws Exception {
        register("13800004001", "pass4001");
        JsonObject b = register("13800004002", "pass4002");
        JsonObject c = register("13800004003", "pass4003");
        call(b.get("token").getAsString(), "user", "setUserInfo", Map.of("name", "Ben"));
        call(c.get("token").getAsString(), "user", "setUserInfo", Map.of("name", "Cat"));
        // A's server session supplies the token that befriend and createGroup need before the app
        // logs in.
        JsonObject a = logInServer("13800004001", "pass4001");
        befriend(a, b);
        befriend(a, c);
        Peer peerB = connect(b);
        logInA("13800004001", "pass4001");

        // The NEW_GROUP type makes the contact picker create a group when finished.
        Intent pick = new Intent(app, SelectContactsActivity.class).putExtra("type", SelectContactsActivity.NEW_GROUP);
        SelectContactsActivity select = launch(SelectContactsActivity.class, pick);
        RecyclerView rows = select.findViewById(R.id.recycler);
        // Finishing with nothing ticked only gives the "请选择联系人" toast.
        click(select, R.id.title_right_text);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        waitFor("both friends", () -> rowTexts(rows).containsAll(List.of("Ben", "Cat")));
        // Ticks the first row before the list is filtered.
        clickRow(rows, 0, 0);
        // Ben, ticked, is hidden by the search for Cat and still joins
        type(select, R.id.search_tv, "Cat");
        waitFor("Cat alone", () -> rowTexts(rows).contains("Cat") && !rowTexts(rows).contains("Ben"));
        // With the filter on, row 0 is Cat.
        clickRow(rows, 0, 0);
        click(select, R.id.title_right_text);
        waitToast("创建成功");
        // A created group opens its chat, which appears here as the next activity started.
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());

        // B is told through add_group_member, whose toId is the new group's id.
        JsonObject notice = peerB.next("add_group_member");
        String groupId = notice.get("toId").getAsString();
        // A, B and C make three members.
        assertEquals(3, groupInfo(b.get("token").getAsString(), groupId).get("members").getAsInt());

        MyGroupListActivity mine = launch(MyGroupListActivity.class);
        RecyclerView groups = mine.findViewById(R.id.recycler);
        // No name is passed when the group is created, so the test takes the name the server gave
        // it and looks for that row.
        String name = groupInfo(token(), groupId).get("group_name").getAsString();
        waitFor("the group listed", () -> rowTexts(groups).contains(name));
    }

    @Test
    public void ownerRenamesAnnouncesNicksMutesAndBansInGroupInfo() throws Exception {
        register("13800005001", "pass5001");
        JsonObject b = register("13800005002", "pass5002");
        JsonObject c = register("13800005003", "pass5003");
        JsonObject a = logInServer("13800005001", "pass5001");
        // The first argument is the owner, here A; B and C are the members.
        String groupId = createGroup(a, b, c);
        Peer peerB = connect(b);
        logInA("13800005001", "pass5001");
        // Waits until the owner's controls are bound before any owner-only action is tried.
        GroupInfoActivity info = openOwnGroup(groupId);

        click(info, R.id.et_name);
        UpdateGroupNameActivity rename = follow(info, UpdateGroupNameActivity.class);
        type(rename, R.id.edittext, "周末球队");
        click(rename, R.id.title_right_text);
        waitFor("renamed", rename::isFinishing);
        assertEquals("周末球队", groupInfo(token(), groupId).get("group_name").getAsString());
        // B receives the new name in a set_group_config message.
        assertEquals("周末球队", peerB.next("set_group_config").getAsJsonObject("body").get("name").getAsString());
        waitFor("the new name shown", () -> text(info, R.id.et_name).contains("周末球队"));

        click(info, R.id.tv_notice);
        UpdateGroupNoticeActivity notice = follow(info, UpdateGroupNoticeActivity.class);
        type(notice, R.id.edittext, "周六九点集合");
        click(notice, R.id.title_right_text);
        waitFor("announced", notice::isFinishing);
        assertEquals("周六九点集合", groupInfo(token(), groupId).get("announcement").getAsString());
        waitFor("the notice shown", () -> text(info, R.id.tv_notice).equals("周六九点集合"));

        click(info, R.id.ll_group_my_nick);
        UpdateGroupMyNickActivity nick = follow(info, UpdateGroupMyNickActivity.class);
        type(nick, R.id.edittext, "队长");
        click(nick, R.id.title_right_text);
        waitFor("nick saved", nick::isFinishing);
        // A's nickname in the group is kept on the owner's entry of the group info.
        assertEquals("队长", groupInfo(token(), groupId).getAsJsonObject("groupowner").get("group_nick_name").getAsString());

        click(info, R.id.ll_mute);
        // Each switch turns a group flag to "1" on the server; muting and the media ban also
        // notify B.
        waitFor("muted", () -> "1".equals(groupInfo(token(), groupId).get("prohibit_chat").getAsString()));
        assertEquals(1, peerB.next("prohibit_chat").getAsJsonObject("body").get("prohibit_chat").getAsInt());
        click(info, R.id.ll_no_private);
        waitFor("no private chat", () -> "1".equals(groupInfo(token(), groupId).get("private_chat").getAsString()));
        click(info, R.id.cb_group_fatu);
        waitFor("media banned", () -> "1".equals(groupInfo(token(), groupId).get("prohibit_media").getAsString()));
        assertNotNull(peerB.next("prohibit_media"));

        // avatar: the picked image goes to the file store, its key becomes the group's avatar
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(info, R.id.iv_head);
        // The picker intent is answered by hand with one item whose path is the file written
        // below.
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = image.getPath();
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(item))));
        // The avatar key is empty until the upload finishes and the group's info is updated.
        waitFor("the avatar set", () -> !groupInfo(token(), groupId).get("group_avatar").getAsString().isEmpty());
        String key = groupInfo(token(), groupId).get("group_avatar").getAsString();
        JsonObject config;
        // set_group_config messages without an avatar field are skipped until one carries it.
        do config = peerB.next("set_group_config").getAsJsonObject("body"); while (!config.has("avatar"));
        assertEquals(key, config.get("avatar").getAsString());
    }

    @Test
    public void plainMemberIsStoppedAndARevokedManagerIsRefusedByTheServer() throws Exception {
        register("13800009001", "pass9001");
        JsonObject b = register("13800009002", "pass9002");
        JsonObject c = register("13800009003", "pass9003");
        String bTok = b.get("token").getAsString();
        // B owns this group; A, logged in on the server first, and C are its members.
        String groupId = createGroup(b, logInServer("13800009001", "pass9001"), c);
        logInA("13800009001", "pass9001");
        String a = UserPreferences.getUserId();

        GroupInfoActivity info = openGroup(groupId);
        // A plain member sees quit and not dissolve, and no manager settings.
        waitFor("the member's view", () -> info.findViewById(R.id.tv_quit_group).getVisibility() == View.VISIBLE
                && info.findViewById(R.id.tv_destroy_group).getVisibility() == View.GONE);
        assertEquals(View.GONE, info.findViewById(R.id.tv_destroy_group).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_manager_setting).getVisibility());
        // Renaming and muting are refused by the app with toasts and start no activity.
        click(info, R.id.et_name);
        assertEquals("你没有修改群名称的权限", ShadowToast.getTextOfLatestToast());
        click(info, R.id.ll_mute);
        assertEquals("你没有该权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // made a manager, A may open the rename; revoked meanwhile, the server refuses and nothing changes
        call(bTok, "group", "addManage", Map.of("group_id", groupId, "type", "super_manage", "user_list", List.of(a)));
        GroupInfoActivity again = openGroup(groupId);
        // layout1 showing while dissolve stays hidden marks the manager's view.
        waitFor("the manager's view", () -> again.findViewById(R.id.layout1).getVisibility() == View.VISIBLE
                && again.findViewById(R.id.tv_destroy_group).getVisibility() == View.GONE);
        click(again, R.id.et_name);
        UpdateGroupNameActivity rename = follow(again, UpdateGroupNameActivity.class);
        // The manager role is removed after A has opened the rename screen, so the app lets A in
        // and only the server refuses.
        call(bTok, "group", "removeManage", Map.of("group_id", groupId, "user_list", List.of(a)));
        String name = groupInfo(bTok, groupId).get("group_name").getAsString();
        type(rename, R.id.edittext, "抢来的名字");
        click(rename, R.id.title_right_text);
        waitToast("你没有该权限");
        // The rename screen stays open and the name on the server is unchanged.
        assertFalse(rename.isFinishing());
        assertEquals(name, groupInfo(bTok, groupId).get("group_name").getAsString());
    }

    @Test
    public void membersAddedRemovedManagerSetOwnerTransferredThenQuitAndDissolve() throws Exception {
        register("13800006001", "pass6001");
        JsonObject b = register("13800006002", "pass6002");
        JsonObject c = register("13800006003", "pass6003");
        JsonObject d = register("13800006004", "pass6004");
        call(b.get("token").getAsString(), "user", "setUserInfo", Map.of("name", "Ben"));
        call(d.get("token").getAsString(), "user", "setUserInfo", Map.of("name", "Dan"));
        JsonObject a = logInServer("13800006001", "pass6001");
        befriend(a, b);
        befriend(a, d);
        String groupId = createGroup(a, b, c);
        // A second group with the same members, dissolved at the end.
        String other = createGroup(a, b, c);
        Peer peerB = connect(b);
        logInA("13800006001", "pass6001");
        GroupInfoActivity info = openOwnGroup(groupId);
        String dId = d.get("user_id").getAsString();
        String bId = b.get("user_id").getAsString();

        // add: only friends not yet in the group are offered
        click(info, R.id.ll_add_number);
        AddGroupMeberActivity add = follow(info, AddGroupMeberActivity.class);
        RecyclerView addRows = add.findViewById(R.id.recycler);
        waitFor("Dan offered, Ben not", () -> rowTexts(addRows).contains("Dan") && !rowTexts(addRows).contains("Ben"));
        // Dan is the only offered friend, so row 0 is Dan.
        clickRow(addRows, 0, 0);
        click(add, R.id.title_right_text);
        waitFor("added", add::isFinishing);
        assertTrue(memberIds(groupId).contains(dId));
        assertEquals(groupId, peerB.next("add_group_member").get("toId").getAsString());
        // The locally cached group info must report 4 members, that is A, B, C and Dan.
        waitFor("the group info refreshed", () -> "4".equals(UserGroupInfoManager.getLocalGroupInfo(groupId).members));

        // remove
        click(info, R.id.ll_delete_number);
        GroupMemberManageActivity manage = follow(info, GroupMemberManageActivity.class);
        RecyclerView memberRows = manage.findViewById(R.id.recycler);
        waitFor("Dan listed", () -> rowTexts(memberRows).contains("Dan"));
        // R.id.check ticks Dan's row for removal.
        clickRow(memberRows, rowOf(memberRows, "Dan"), R.id.check);
        click(manage, R.id.btn_submit);
        waitToast("移除成功");
        assertFalse(memberIds(groupId).contains(dId));

        // manager
        click(info, R.id.ll_manager_setting);
        // The manager settings open a sheet dialog with the manager and transfer options.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_set_group_manager).performClick();
        idle();
        SettingManagerActivity managers = follow(info, SettingManagerActivity.class);
        RecyclerView grid = managers.findViewById(R.id.recyclerView);
        // With no managers set, the grid holds a single tile, the one for adding.
        waitFor("the add tile", () -> grid.getAdapter().getItemCount() == 1);
        clickRow(grid, 0, R.id.iv_head);
        // The member picker is started for a result; the test launches it from that intent and
        // feeds its result back.
        Intent pickIntent = shadowOf(managers).getNextStartedActivityForResult().intent;
        SelectGroupMemberActivity pick = launch(SelectGroupMemberActivity.class, pickIntent);
        RecyclerView pickRows = pick.findViewById(R.id.recyclerView);
        waitFor("Ben offered", () -> rowTexts(pickRows).contains("Ben"));
        clickRow(pickRows, rowOf(pickRows, "Ben"), 0);
        click(pick, R.id.title_right_text);
        shadowOf(managers).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitToast("设置管理员成功");
        // B is now the first entry of the group's super managers.
        assertEquals(bId, groupInfo(token(), groupId).getAsJsonArray("super_manage").get(0).getAsJsonObject().get("user_id").getAsString());
        assertEquals(groupId, peerB.next("set_group_manager").get("toId").getAsString());

        // transfer to Ben, then quit as a plain member
        click(info, R.id.ll_manager_setting);
        // The same sheet offers the owner transfer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_group_owner_transfer).performClick();
        idle();
        OwnerTransferActivity transfer = follow(info, OwnerTransferActivity.class);
        RecyclerView transferRows = transfer.findViewById(R.id.recyclerView);
        waitFor("Ben offered", () -> rowTexts(transferRows).contains("Ben"));
        clickRow(transferRows, rowOf(transferRows, "Ben"), 0);
        // Picking Ben transfers ownership and finishes the transfer screen.
        waitFor("transferred", transfer::isFinishing);
        assertEquals(bId, groupInfo(token(), groupId).getAsJsonObject("groupowner").get("user_id").getAsString());
        // Ownership is gone, so the info screen switches to the member's view and quit is offered.
        waitFor("quit offered", () -> info.findViewById(R.id.tv_quit_group).getVisibility() == View.VISIBLE
                && info.findViewById(R.id.tv_destroy_group).getVisibility() == View.GONE);
        click(info, R.id.tv_quit_group);
        // Quitting needs the confirmation dialog's submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("quit", info::isFinishing);
        assertFalse(memberIds(groupId).contains(UserPreferences.getUserId()));
        // B is told that A left through exit_group.
        assertEquals(groupId, peerB.next("exit_group").get("toId").getAsString());

        // dissolve the other group
        GroupInfoActivity second = openOwnGroup(other);
        click(second, R.id.tv_destroy_group);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("dissolved", second::isFinishing);
        assertEquals(other, peerB.next("dissolve_group").get("toId").getAsString());
        // Code 1 from groupInfo shows the dissolved group no longer exists on the server.
        assertEquals(1, call(token(), "group", "groupInfo", Map.of("group_id", other)).get("code").getAsInt());
    }

    @Test
    public void groupFoundAndAppliedToAndAJoinRequestApprovedByTheManager() throws Exception {
        register("13800007001", "pass7001");
        JsonObject b = register("13800007002", "pass7002");
        JsonObject c = register("13800007003", "pass7003");
        JsonObject d = register("13800007004", "pass7004");
        call(d.get("token").getAsString(), "user", "setUserInfo", Map.of("name", "Dan"));
        JsonObject a = logInServer("13800007001", "pass7001");
        String mine = createGroup(a, b, c);
        // B owns this group, and C is listed twice among its members.
        String theirs = createGroup(b, c, c);
        Peer peerB = connect(b);
        // D connects so it can receive the notice of its own approval.
        Peer peerD = connect(d);
        logInA("13800007001", "pass7001");

        // A finds B's group by its ID and applies; B, the owner, is told and has the request
        SearchGroupActivity search = launch(SearchGroupActivity.class);
        RecyclerView found = search.findViewById(R.id.recycler);
        // A group is found by its id.
        type(search, R.id.search_tv, theirs);
        click(search, R.id.search_iv);
        String theirName = groupInfo(b.get("token").getAsString(), theirs).get("group_name").getAsString();
        waitFor("the group found", () -> rowTexts(found).contains(theirName));
        // tv_join in the found row sends the application.
        clickRow(found, 0, R.id.tv_join);
        waitToast("已申请，等待群主/管理员 同意!");
        // B, the owner, receives apply_group naming the group.
        assertEquals(theirs, peerB.next("apply_group").getAsJsonObject("body").get("groupId").getAsString());
        // The join request also sits in B's request list, tagged with the group's id.
        JsonObject asked = call(b.get("token").getAsString(), "friend", "requestList", Map.of())
                .getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(theirs, asked.get("group_id").getAsString());

        // D applies to A's group; A approves on the group tab of the new-requests screen
        call(d.get("token").getAsString(), "group", "applyGroup", Map.of("group_id", mine));
        NewFriendActivity requests = launch(NewFriendActivity.class);
        com.google.android.material.tabs.TabLayout tabs = requests.findViewById(R.id.tabLayout);
        // Tab 1 is the group requests, shown by NewGroupFragment, which is picked out from the
        // activity's fragments.
        tabs.getTabAt(1).select();
        idle();
        Fragment groupTab = requests.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewGroupFragment).findFirst().get();
        RecyclerView groupRows = groupTab.getView().findViewById(R.id.recyclerView);
        waitFor("the join request", () -> rowTexts(groupRows).contains("Dan"));
        clickRow(groupRows, 0, R.id.tv_agree);
        waitToast("已同意");
        assertTrue(memberIds(mine).contains(d.get("user_id").getAsString()));
        // D is told of its admission through add_group_member.
        assertEquals(mine, peerD.next("add_group_member").get("toId").getAsString());
    }

    @Test
    public void groupVipNeedsThePaymentPasswordAndMoneyThenTheGroupIsVip() throws Exception {
        register("13800008001", "pass8001");
        JsonObject b = register("13800008002", "pass8002");
        JsonObject c = register("13800008003", "pass8003");
        JsonObject a = logInServer("13800008001", "pass8001");
        String groupId = createGroup(a, b, c);
        // The payment password is set to "2580" with the code the server just issued.
        call(null, "user", "getCode", Map.of("phone", "13800008001"));
        assertEquals(0, call(a.get("token").getAsString(), "user", "updatePaymentPassword", Map.of("phone", "13800008001",
                "code", BackendServer.lastCode("13800008001"), "countryCode", "86", "payment_password", "2580")).get("code").getAsInt());
        logInA("13800008001", "pass8001");

        GroupVIPActivity vip = launch(GroupVIPActivity.class, new Intent(app, GroupVIPActivity.class).putExtra("groupId", groupId));
        RecyclerView packages = vip.findViewById(R.id.recyclerView);
        // The server offers three packages, labelled "群VIP1" to "群VIP3".
        waitFor("the packages", () -> packages.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) assertTrue(rowAt(packages, i).contains("群VIP" + (i + 1)));
        click(vip, R.id.btn_ok);
        // Confirming without a package gives only the toast.
        assertEquals("请选择充值套餐", ShadowToast.getTextOfLatestToast());
        clickRow(packages, 0, 0);

        // A wrong password is refused first; the right one with no balance is refused next, and
        // the group stays non-VIP.
        pay(vip, "1111");
        waitToast("支付密码错误");
        pay(vip, "2580");
        waitToast("余额不足");
        assertFalse(vip.isFinishing());
        assertEquals("0", groupInfo(token(), groupId).get("vip").getAsString());

        // With a credit of 100 the same payment goes through and the screen finishes.
        BackendServer.credit(UserPreferences.getUserId(), "100");
        pay(vip, "2580");
        waitFor("the top-up", vip::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", groupInfo(token(), groupId).get("vip").getAsString());
        GroupInfoActivity info = openGroup(groupId);
        // The reopened group info shows the VIP's expiry.
        waitFor("the VIP expiry shown", () -> info.findViewById(R.id.tv_vip_expire).getVisibility() == View.VISIBLE
                && text(info, R.id.tv_vip_expire).startsWith("VIP有效期至"));
    }

    // ---- helpers

    private static void waitToast(String text) {
        // The failure names the last toast shown, not the one expected.
        try {
            waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    private void pay(GroupVIPActivity vip, String password) {
        // Confirming opens the payment dialog, a fragment tagged "Pay"; the test presses nothing
        // after entering the password, and the caller waits for the outcome.
        click(vip, R.id.btn_ok);
        PayFragment pay = (PayFragment) vip.getSupportFragmentManager().findFragmentByTag("Pay");
        assertNotNull("the payment password dialog", pay);
        EditText input = ((PayPwdView) pay.getView().findViewById(R.id.pay_pwd_view)).getInputView();
        input.setText(password);
        idle();
    }

    /** AppRun.logIn, until the socket is open. */
    private MainActivity logInA(String phone, String password) {
        MainActivity main = logIn(phone, password);
        // WS_STATUS 2 is the app socket's open state; notices sent before that could miss the app.
        waitFor("socket open", () -> JWebSocketClientService.WS_STATUS == 2);
        return main;
    }

    private static String token() {
        return UserPreferences.getLoginToken();
    }

    /** A login on the server only (a phone session), for set-up before the app logs in. */
    private static JsonObject logInServer(String phone, String password) {
        // Logs in with country code 86 and returns the result object, whose token and user_id the
        // other set-up helpers read.
        return call(null, "user", "login", Map.of("phone", phone, "password", password, "countryCode", "86"))
                .getAsJsonObject("result");
    }

    /**
     * The owner's token creates the group with the members' ids and no name; the return value is
     * the new group's id.
     */
    private static String createGroup(JsonObject owner, JsonObject... members) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : members) ids.add(m.get("user_id").getAsString());
        return call(owner.get("token").getAsString(), "group", "create", Map.of("user_list", ids))
                .getAsJsonObject("result").get("group_id").getAsString();
    }

    private static JsonObject groupInfo(String token, String groupId) {
        return call(token, "group", "groupInfo", Map.of("group_id", groupId)).getAsJsonObject("result");
    }

    private static List<String> memberIds(String groupId) {
        // Reads the server's member set directly, under the server state's lock, and copies it so
        // the caller can use the list after the lock is released; an unknown group gives an empty
        // list.
        synchronized (BackendServer.state()) {
            return new ArrayList<>(BackendServer.state().groupMembers.getOrDefault(groupId, java.util.Set.of()));
        }
    }

    /**
     * Despite its name, this returns the user ids in the friend list of the token's user.
     */
    private static List<String> friendNames(String token) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : call(token, "friend", "friendList", Map.of()).getAsJsonObject("result").getAsJsonArray("data")) {
            ids.add(e.getAsJsonObject().get("user_id").getAsString());
        }
        return ids;
    }

    private GroupInfoActivity openGroup(String groupId) {
        // Waits until the group's name is shown and layout2 is visible, which marks the info as
        // bound.
        GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent(app, GroupInfoActivity.class).putExtra("groupId", groupId));
        String name = groupInfo(token(), groupId).get("group_name").getAsString();
        waitFor("the group info", () -> text(info, R.id.et_name).contains(name) && info.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        return info;
    }

    /**
     * openGroup, until the owner's rows show: the cached info may bind first with a lesser role, and
     * before any role is bound the layout shows both quit and dissolve.
     */
    private GroupInfoActivity openOwnGroup(String groupId) {
        // Stricter than openGroup alone, because the owner's view must have replaced any earlier
        // binding.
        GroupInfoActivity info = openGroup(groupId);
        waitFor("the owner's view", () -> info.findViewById(R.id.tv_destroy_group).getVisibility() == View.VISIBLE
                && info.findViewById(R.id.tv_quit_group).getVisibility() == View.GONE);
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ContactsFragment contacts(MainActivity main) {
        // Switches the main screen to the contacts tab and idles so its fragment is attached
        // before the tab's current fragment is returned.
        MainFragment mf = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        mf.setCurrentTab(MainFragment.TAB_CONTACTS);
        idle();
        Fragment f = mf.getFragment();
        return (ContactsFragment) f;
    }

    private static List<String> contactNames(MainActivity main) {
        return rowTexts(contacts(main).getView().findViewById(R.id.recycler));
    }

    private static List<String> rowTexts(RecyclerView list) {
        // Only the rows attached after layout are read; rows outside the laid-out area do not
        // appear in the result.
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
        return out;
    }

    /**
     * Depth-first over visible views only: a hidden view hides its whole subtree, and empty texts
     * are skipped.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The adapter position of the row showing the text. */
    private static int rowOf(RecyclerView list, String text) {
        // Looks only among the laid-out rows and returns the adapter position of the first one
        // showing the text; otherwise it throws an AssertionError.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the row at the adapter position, scrolled into view. */
    private static List<String> rowAt(RecyclerView list, int position) {
        // Scrolling first and then laying out makes the view holder at that position exist.
        list.scrollToPosition(position);
        layOut(list);
        List<String> out = new ArrayList<>();
        collect(list.findViewHolderForAdapterPosition(position).itemView, out);
        return out;
    }

    /** Clicks the row at the adapter position, or its child view when childId is not 0. */
    private static void clickRow(RecyclerView list, int position, int childId) {
        list.scrollToPosition(position);
        layOut(list);
        // A childId of 0 clicks the whole row, and any other value clicks that child inside it.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        idle();
    }

    private Peer connect(JsonObject user) throws Exception {
        // Each peer is required to connect within 5 seconds, and is recorded in peers so it is
        // closed after the test.
        Peer p = new Peer(user.get("token").getAsString());
        assertTrue(p.connectBlocking(5, TimeUnit.SECONDS));
        peers.add(p);
        return p;
    }

    /** Another user's app on the relay: keeps what arrives and sends control messages as the app does. */
    private static class Peer extends WebSocketClient {
        /**
         * A blocking queue hands messages from the client's socket thread to the test thread.
         */
        final BlockingQueue<JsonObject> got = new LinkedBlockingQueue<>();

        Peer(String token) {
            // The user's token goes in the query string; the port is read from BackendServer.
            super(URI.create("ws://127.0.0.1:" + BackendServer.wsPort() + "?token=" + token));
        }

        /** The next message of the type (others are skipped), while the app's looper runs. */
        JsonObject next(String type) throws InterruptedException {
            // Gives up after 10 seconds; each round first runs the app's looper, so the app can
            // act and send, then polls for 50 ms.
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                idle();
                JsonObject m = got.poll(50, TimeUnit.MILLISECONDS);
                // Messages of other types, and ones without a type, are dropped for good rather
                // than kept for a later call.
                if (m != null && type.equals(m.has("type") ? m.get("type").getAsString() : null)) return m;
            }
            throw new AssertionError("no " + type + " message");
        }

        void sendTo(String toId, String ope, String type, JsonObject body) {
            JsonObject m = new JsonObject();
            // nanoTime gives each sent message its own id.
            m.addProperty("id", "peer_" + System.nanoTime());
            m.addProperty("time", System.currentTimeMillis());
            m.addProperty("toId", toId);
            m.addProperty("ope", ope);
            m.addProperty("type", type);
            // A null body is stored as JSON null by Gson, so the body field is always present.
            m.add("body", body);
            m.addProperty("isPrivate", 0);
            m.addProperty("platform", "android");
            send(m.toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            JsonElement e = JsonParser.parseString(message);
            // Messages that do not parse as a JSON object never reach the queue.
            if (e.isJsonObject()) got.add(e.getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Errors are ignored here; a broken connection only shows up later as next timing out.
         */
        @Override
        public void onError(Exception ex) {
        }
    }
}
