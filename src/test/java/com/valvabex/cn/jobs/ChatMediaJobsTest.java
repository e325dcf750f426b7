/*
 * Drives the app's chat screen under Robolectric as user A while B, and in one test C, act as
 * separate clients of the relay, and checks what each kind of message sends, stores and shows.
 * Image, voice and video tests feed the chat a picked or recorded file, then compare the bytes
 * fetched back from the file store with the bytes written. Recall, delete, collect and forward
 * long-press a row and pick the popup action by its label. The card and mention tests hand a
 * picker activity's result back to the chat by hand. The setup helpers chatWithB and groupChat
 * fill the fields a, bId, peer and group, which the tests then read, and the sockets are closed
 * after each test.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.bean.ConversationInfo;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.ConversationType;
import com.app.im.ui.conversation.forward.ForwardActivity;
import com.app.im.ui.contacts.SelectContactsActivity;
import com.app.im.ui.conversation.mention.MentionGroupMemberActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tg.commonlibrary.database.dbhelper.DBConversationHelper;
import org.robolectric.shadows.ShadowDialog;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.IMChatManager;
import com.app.im.util.ReadAfterTimeUtil;
import com.google.gson.JsonObject;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/**
 * Chat media and other message kinds: user A runs the app, user B is a second client of the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest extends ChatRun {
    /**
     * B's client, opened by chatWithB or groupChat; the tests read what it received through next
     * and send as B through text and send.
     */
    private Peer peer;
    /**
     * A second client, for C; only the forward test opens it.
     */
    private Peer peer2;
    /**
     * A's user id; chatWithB registers A only while this is null, so a test that must set A up
     * first (payment password, VIP) assigns it before calling chatWithB.
     */
    private String a;
    private String bId;
    /**
     * The id of the group that B creates in groupChat.
     */
    private String group;

    @After
    public void closeSockets() throws Exception {
        // Closes each client a test opened so its socket does not carry over into the next test; a
        // null field means that client was never connected.
        if (peer != null) peer.closeBlocking();
        if (peer2 != null) peer2.closeBlocking();
    }

    @Test
    public void imageIsUploadedToTheFileStoreAndReachesTheOtherSide() throws Exception {
        IMChatActivity chat = chatWithB("13900000101", "13900000102");
        byte[] png = pickImage(chat);
        // Waits until B's client has received anything at all before asking for the image message.
        waitRunning("uploaded", () -> !peer.seen.isEmpty()); // the first upload waits for the storage token
        JsonObject got = peer.next("image");
        // the body names the object's key; readers load it from the file store's base URL
        String key = got.getAsJsonObject("body").get("fileUrl").getAsString();
        // The file store serves exactly the PNG bytes that pickImage wrote, under the base URL
        // stored in AppPreferences joined with the key from the message body.
        assertArrayEquals(png, fetch(AppPreferences.getOssurl(app) + key));
        String id = got.get("id").getAsString();
        // A status of "0" for the id is what this test treats as sent; only after it does the test
        // check that the stored body names the same key B received.
        waitFor("sent", () -> "0".equals(status(id)));
        assertEquals(key, new JSONObject(DBChatHelper.queryByMsgId(app, id).getBody()).getString("fileUrl"));
    }

    @Test
    public void imagesPickedTogetherGetAnIdEach() {
        // as onActivityResult makes them for several picked images: one right after another
        Set<String> ids = new HashSet<>();
        // Fifty messages are created back to back for the same target and size with only the path
        // changing; the set holding 50 ids proves no two share an id, even when several are made
        // in the same clock tick.
        for (int i = 0; i < 50; i++) {
            ids.add(IMChatManager.createImageMessage("2", ConversationType.Friend, "/pick" + i + ".png", 4, 3).getMsgId());
        }
        assertEquals(50, ids.size());
    }

    @Test
    public void recallReplacesTheMessageOnBothSides() throws Exception {
        IMChatActivity chat = chatWithB("13900000111", "13900000112");
        // send returns the id as B received it, so the recall below refers to the same message on
        // both sides.
        String id = send(chat, "oops");
        waitFor("sent", () -> "0".equals(status(id)));
        // Position 0 is the chat's only row, the text just sent.
        action(chat, 0, R.string.action_recall);
        JsonObject rev = peer.next("revocation");
        // The recall travels as its own message, whose id is the recalled id plus "_RE" and whose
        // body carries the recalled id.
        assertEquals(id + "_RE", rev.get("id").getAsString());
        assertEquals(id, rev.getAsJsonObject("body").get("id").getAsString());
        // A's own chat swaps the text for the recall notice; the wait needs both halves, because
        // the notice can appear before the old row is gone.
        waitFor("recalled here", () -> shown(chat).contains("您撤回了一条消息") && !shown(chat).contains("oops"));

        // B recalls its own message: it leaves A's chat too
        String fromB = peer.text(a, "take it back");
        waitFor("B's message", () -> shown(chat).contains("take it back"));
        // as the app sends it: the recall's id is the message's id with "_RE"
        peer.send("{\"id\":\"" + fromB + "_RE\",\"time\":" + System.currentTimeMillis() + ",\"toId\":\"" + a
                + "\",\"ope\":\"friend\",\"type\":\"revocation\",\"body\":{\"id\":\"" + fromB + "\"},\"isPrivate\":0}");
        waitFor("recalled by B", () -> !shown(chat).contains("take it back"));
        // The failure message is the whole text shown, so a failed run prints what the chat held.
        assertTrue(shown(chat), shown(chat).contains("\"用户0112\" 撤回了一条消息"));
    }

    @Test
    public void deleteRemovesTheMessageFromChatAndDb() throws Exception {
        IMChatActivity chat = chatWithB("13900000121", "13900000122");
        String fromB = peer.text(a, "delete me");
        waitFor("B's message", () -> shown(chat).contains("delete me"));
        // Waiting for the stored row first makes the later null prove that the delete removed it,
        // not that it was never written.
        waitFor("stored", () -> DBChatHelper.queryByMsgId(app, fromB) != null);
        action(chat, 0, R.string.action_delete);
        // No wait here: action has already idled the looper, so the list and the database must
        // both have dropped the row by now.
        assertFalse(shown(chat).contains("delete me"));
        assertNull(DBChatHelper.queryByMsgId(app, fromB));
    }

    @Test
    public void collectStoresTheMessageInFavourites() throws Exception {
        IMChatActivity chat = chatWithB("13900000131", "13900000132");
        String fromB = peer.text(a, "keep this");
        waitFor("B's message", () -> shown(chat).contains("keep this"));
        action(chat, 0, R.string.action_collect);
        waitFor("collected", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Reads A's favourites from the server with A's login token; the first entry is the
        // collected message, keyed by its message id and titled by its text.
        JsonObject fav = call(UserPreferences.getLoginToken(), "collect", "getList", Map.of())
                .getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(fromB, fav.get("collect_id").getAsString());
        assertEquals("keep this", fav.get("title").getAsString());
    }

    @Test
    public void forwardSendsTheMessageToAnotherConversation() throws Exception {
        IMChatActivity chat = chatWithB("13900000141", "13900000142");
        JsonObject c = register("13900000143", "pass1234");
        String cId = c.get("user_id").getAsString();
        // C connects and writes to A so that A has a stored conversation with C, which the forward
        // screen lists as a target.
        peer2 = connect(c);
        peer2.text(a, "hi from C");
        // The forward list comes from stored conversations, so the test waits for C's to exist
        // before opening it.
        waitFor("C's conversation", () -> DBConversationHelper.queryByTargetId(app, cId) != null);
        peer.text(a, "pass it on");
        waitFor("B's message", () -> shown(chat).contains("pass it on"));

        action(chat, 0, R.string.action_forward);
        ForwardActivity forward = follow(chat, ForwardActivity.class);
        RecyclerView list = forward.findViewById(R.id.recyclerView);
        idle();
        // row stays -1 when no listed conversation belongs to C; the click below then finds no
        // view holder and the test fails there.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (cId.equals(((BaseQuickAdapter<ConversationInfo, ?>) list.getAdapter()).getItem(i).getTargetId())) row = i;
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // The forward is only sent after the confirmation dialog's sure button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_bt).performClick();
        idle();
        // C receives a new text from A carrying the forwarded content, not B's original message.
        JsonObject got = peer2.next("text");
        assertEquals(a, got.get("fromId").getAsString());
        assertEquals("pass it on", got.getAsJsonObject("body").get("content").getAsString());
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(forward.isFinishing());
    }

    @Test
    public void userCardOfAFriendIsSentFromTheContactPicker() throws Exception {
        IMChatActivity chat = chatWithB("13900000151", "13900000152");
        JsonObject c = register("13900000153", "pass1234");
        String cId = c.get("user_id").getAsString();
        // C sets friend_add_auto and the name Carol before A's addFriend call; the card sent later
        // must carry that name.
        call(c.get("token").getAsString(), "user", "setUserInfo", Map.of("friend_add_auto", 1, "name", "Carol"));
        call(UserPreferences.getLoginToken(), "friend", "addFriend", Map.of("userId", cId));

        // The "名片" item of the function row opens the contact picker.
        function(chat, "名片");
        SelectContactsActivity select = follow(chat, SelectContactsActivity.class);
        RecyclerView friends = select.findViewById(R.id.recycler);
        BaseQuickAdapter<UserInfoBean, ?> rows = (BaseQuickAdapter<UserInfoBean, ?>) friends.getAdapter();
        // The picker loads its rows asynchronously, so the test waits until C is the only friend
        // listed.
        waitFor("the friend", () -> rows.getData().size() == 1 && cId.equals(rows.getData().get(0).getUserId()));
        idle();
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller on its own, so
        // the picker's result code and intent are handed to the chat here.
        shadowOf(chat).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();

        JsonObject card = peer.next("user_card").getAsJsonObject("body");
        assertEquals(cId, card.get("userId").getAsString());
        assertEquals("Carol", card.get("userName").getAsString());
        waitFor("the card in the chat", () -> shown(chat).contains("Carol"));
    }

    @Test
    public void burnAfterReadTimeGoesWithTheMessagesOfAVip() throws Exception {
        JsonObject me = register("13900000161", "pass1234");
        String token = me.get("token").getAsString();
        // Requesting a code first lets BackendServer.lastCode return it for the payment-password
        // call that follows.
        call(null, "user", "getCode", Map.of("phone", "13900000161"));
        call(token, "user", "updatePaymentPassword", Map.of("phone", "13900000161", "countryCode", "86",
                "code", BackendServer.lastCode("13900000161"), "payment_password", "1234"));
        a = me.get("user_id").getAsString();
        // A gets a balance of 100 and then buys a monthly VIP with the payment password; the timer
        // control checked below only has to appear for a VIP.
        BackendServer.credit(a, "100");
        call(token, "user", "vipTopUp", Map.of("vip", "1", "package", "monthAmount", "payment_password", "1234"));
        // a is already set, so chatWithB registers only B.
        IMChatActivity chat = chatWithB("13900000161", "13900000162");
        // the chat stores B's profile, which then holds the time chosen for B
        waitFor("B's profile stored", () -> DBUserHelper.queryUserIdOrExternalId(app, bId) != null);

        TextView opener = chat.findViewById(R.id.tv_read_after_delete);
        assertTrue(opener.isShown());
        assertEquals("阅后即焚", opener.getText().toString());
        // Opens the dialog that lists the timer options as rows of a RecyclerView.
        click(chat, R.id.tv_read_after_delete);
        android.app.Dialog times = ShadowDialog.getLatestDialog();
        RecyclerView options = times.findViewById(R.id.recyclerView);
        idle();
        options.findViewHolderForAdapterPosition(1).itemView.performClick(); // 10秒
        times.findViewById(R.id.tv_ok).performClick();
        idle();
        ((TextView) chat.findViewById(R.id.et_chat)).setText("secret");
        chat.findViewById(R.id.btn_send).performClick();
        JsonObject got = peer.next("text");
        // The chosen timer goes out in the text's body as readAfterTime.
        assertEquals(10, got.getAsJsonObject("body").get("readAfterTime").getAsInt());
        // The same choice is kept for B, so later messages to B carry it as well.
        assertEquals(10, ReadAfterTimeUtil.getReadAfterTime(app, bId).getResId()); // kept for this friend
    }

    @Test
    public void editInAGroupRewritesTheStoredAndShownText() throws Exception {
        IMChatActivity chat = groupChat("13900000171", "13900000172");
        // send returns the id of B's group message, the one the update below must name.
        String fromB = peer.send(group, "group", "text", content("frist draft"));
        waitFor("B's message", () -> shown(chat).contains("frist draft"));
        // The update body holds the new content, the msgId of the message it rewrites and that
        // message's type.
        JsonObject body = content("first draft");
        body.addProperty("msgId", fromB);
        body.addProperty("type", "text");
        peer.send(group, "group", "update", body);
        // Both the stored body and the shown row must change; the wait on the row also requires
        // the old text to be gone.
        waitFor("edited in the DB", () -> DBChatHelper.queryByMsgId(app, fromB).getBody().contains("first draft"));
        waitFor("edited in the chat", () -> shown(chat).contains("first draft") && !shown(chat).contains("frist draft"));
    }

    @Test
    public void voiceHeldAndReleasedIsRecordedUploadedAndSent() throws Exception {
        IMChatActivity chat = chatWithB("13900000181", "13900000182");
        // Without the audio permission granted, pressing the hold button cannot start a recording.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.btn_voice_or_text);
        View hold = chat.findViewById(R.id.btn_voice);
        assertTrue(hold.isShown());
        // ACTION_DOWN on the hold button starts the recording.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the microphone: the recorder's folder receives the sound
        File dir = new File(app.getCacheDir(), "audio_recorder");
        // The recorder's cache folder exists once recording has begun; the test writes the sound
        // file into it itself.
        waitFor("recording", () -> dir.isDirectory());
        byte[] sound = "#!AMR\n fake sound".getBytes();
        java.nio.file.Files.write(new File(dir, "record.amr").toPath(), sound);
        // Both the wall clock and the main looper's clock are moved past one second, so the
        // release counts as a hold long enough to send.
        Thread.sleep(1100); // held over a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // ACTION_UP ends the hold, which stops the recording and sends it.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();

        waitRunning("uploaded", () -> !peer.seen.isEmpty());
        JsonObject body = peer.next("voice").getAsJsonObject("body");
        // The length reported in the body is at least the one second held.
        assertTrue(body.get("time").getAsInt() >= 1);
        assertArrayEquals(sound, fetch(AppPreferences.getOssurl(app) + body.get("fileUrl").getAsString()));
    }

    @Test
    public void videoFromThePickerIsUploadedWithItsFirstFrame() throws Exception {
        IMChatActivity chat = chatWithB("13900000191", "13900000192");
        // nanoTime makes the file name differ on each run.
        File f = new File(app.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        byte[] clip = "fake mp4 data".getBytes();
        java.nio.file.Files.write(f.toPath(), clip);
        // the first frame the system's retriever gives for the clip
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1,
                android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888));
        ImageItem item = new ImageItem(f.getPath());
        item.mimeType = "video/mp4";
        // A duration of 5300 ms must arrive as videoTime 5, and the width 8 must come from the 8
        // by 6 frame added above.
        item.duration = 5300;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The request code 10001 and the extra "extra_result_items" are the form in which the
        // chat's fragment takes picked items, the same as in pickImage.
        chat.getIMFragment().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        idle();

        waitRunning("uploaded", () -> !peer.seen.isEmpty());
        JsonObject body = peer.next("video").getAsJsonObject("body");
        assertEquals(5, body.get("videoTime").getAsInt());
        assertEquals(8, body.get("width").getAsInt());
        assertArrayEquals(clip, fetch(AppPreferences.getOssurl(app) + body.get("fileUrl").getAsString()));
        // The thumbnail is uploaded as its own object, and a non-empty one is all the test
        // requires of it.
        assertTrue(fetch(AppPreferences.getOssurl(app) + body.get("videoThumbUrl").getAsString()).length > 0);
    }

    @Test
    public void mentionPickedOnAtGoesWithTheGroupText() throws Exception {
        IMChatActivity chat = groupChat("13900000201", "13900000202");
        // B's display name is set before A opens the picker so the mention reads "@Bob ".
        call(peer.token, "user", "setUserInfo", Map.of("name", "Bob"));
        android.widget.EditText input = chat.findViewById(R.id.et_chat);
        // Typing "@" in a group chat opens the member picker.
        input.setText("@");
        idle();
        MentionGroupMemberActivity pick = follow(chat, MentionGroupMemberActivity.class);
        RecyclerView members = pick.findViewById(R.id.recyclerView);
        // A is not offered in the picker, so the only row is B.
        waitFor("the members", () -> members.getAdapter().getItemCount() == 1);
        idle();
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        // As with the contact picker, the result has to be delivered to the chat by hand.
        shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();
        // The picked name goes into the input with a trailing space, which the appended text
        // follows.
        assertEquals("@Bob ", input.getText().toString());
        input.append("look");
        chat.findViewById(R.id.btn_send).performClick();

        JsonObject body = peer.next("text").getAsJsonObject("body");
        assertEquals("@Bob look", body.get("content").getAsString());
        // mentionType 1 and the list of target ids, here B alone, travel with the text.
        assertEquals(1, body.get("mentionType").getAsInt());
        assertEquals(bId, body.getAsJsonArray("mentionTargets").get(0).getAsString());
    }

    // ---- helpers

    /** B creates a group with A; A logs in and opens the group's chat. */
    private IMChatActivity groupChat(String phoneA, String phoneB) throws Exception {
        // A is registered but not logged in yet; B creates a group named Team containing A before
        // A's app starts.
        a = register(phoneA, "pass1234").get("user_id").getAsString();
        JsonObject b = register(phoneB, "pass1234");
        bId = b.get("user_id").getAsString();
        peer = connect(b);
        group = call(b.get("token").getAsString(), "group", "create", Map.of("user_list", List.of(a), "group_name", "Team"))
                .getAsJsonObject("result").get("group_id").getAsString();
        logIn(phoneA, "pass1234");
        // The group must be in A's local database before the chat opens, or the chat would have no
        // group to bind.
        waitRunning("the groups synced", () -> DBGroupHelper.queryById(app, group) != null);
        return launch(IMChatActivity.class, new Intent(app, IMChatActivity.class)
                .putExtra("targetId", group).putExtra("conversationType", ConversationType.Group.getName()));
    }

    private static JsonObject content(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("content", text);
        return body;
    }

    /** Taps an item of the keyboard's function row by its label. */
    private static void function(IMChatActivity chat, String label) {
        // Opening the face panel is what brings up the function row.
        chat.findViewById(R.id.btn_face).performClick(); // opens the panel with the function row
        RecyclerView row = chat.findViewById(R.id.funcRecyclerView);
        idle();
        // Collects the visible texts of each item and clicks the first item whose text contains
        // the label; an AssertionError follows when none does.
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            View item = row.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder s = new StringBuilder();
            collect(item, s);
            if (s.toString().contains(label)) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no function " + label);
    }

    /** Registers A (unless done) and B, connects B, logs A in and opens A's chat with B. */
    private IMChatActivity chatWithB(String phoneA, String phoneB) throws Exception {
        // A is registered only if a test has not already done so.
        if (a == null) a = register(phoneA, "pass1234").get("user_id").getAsString(); // else registered by the test
        JsonObject b = register(phoneB, "pass1234");
        bId = b.get("user_id").getAsString();
        peer = connect(b);
        MainActivity main = logIn(phoneA, "pass1234");
        // WS_STATUS 2 is the app socket's open state; without waiting for it, the first message
        // the test sends could miss the socket.
        waitFor("socket open", () -> JWebSocketClientService.WS_STATUS == 2);
        IMChatActivity chat = launch(IMChatActivity.class, new Intent(app, IMChatActivity.class)
                .putExtra("targetId", bId).putExtra("conversationType", ConversationType.Friend.getName()));
        return chat;
    }

    /** Types and sends a text; returns the id B receives. */
    private String send(IMChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_chat)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // The id comes from what B received, so it matches the id the server relayed.
        return peer.next("text").get("id").getAsString();
    }

    /** What the image picker returns for one picked PNG: the chat sends it. */
    private byte[] pickImage(IMChatActivity chat) throws Exception {
        // The 4 by 3 bitmap matches the width and height set on the picked item.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        File f = new File(app.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem(f.getPath());
        item.mimeType = "image/png";
        item.width = 4;
        item.height = 3;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Calls the fragment's result handler as the image picker would, with the same request
        // code and extra key.
        chat.getIMFragment().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        idle();
        // Returns the bytes of the file as written, for comparison with the uploaded object.
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body of the URL into memory.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Long-presses the bubble of the chat's row and taps the popup's action. */
    private static void action(IMChatActivity chat, int position, int label) {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        idle();
        // The long press goes to the bubble view inside the row, not to the row itself, since that
        // is what opens the action popup.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bubble).performLongClick();
        // The action popup is the latest PopupWindow that Robolectric recorded for the
        // application.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        String text = chat.getString(label);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each child of the popup is a TextView; the first one whose text equals the label
            // resource is clicked.
            if (text.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }

    /** The texts of the chat's rows, laid out on a tall screen (an open keyboard panel leaves the list little room). */
    private static String shown(IMChatActivity chat) {
        StringBuilder s = new StringBuilder();
        View list = chat.findViewById(R.id.chat_list);
        // Lays the list out before reading it, so rows that have not been drawn yet are included.
        layOut(list);
        collect(list, s);
        return s.toString();
    }

}
